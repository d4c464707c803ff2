/*
 * Holds gateway requests waiting for a reconnect, each paired with the await of the caller that
 * asked for a retry. enqueueRetry returns a task that, when awaited, files the request through
 * insertToQueue, which also asks the gateway to connect. retryPending later resends every entry
 * and routes each outcome back via EntryAwait, while giveUpRetry fails them all. Both drain the
 * map through forEachPending, and all access takes this queue's monitor.
 */
package com.dc.angry.gateway;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException;
import com.dc.angry.abstraction.gateway.exception.RetryFailedException;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.UIHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RetryQueue {
    // 重试队列
    public final Map<IBaseGatewayService.GatewayRequestInfo, IAwait<IBaseGatewayService.GatewayRespondInfo>> pendingRequests = new HashMap<>();

    public final GatewayServiceImpl gateway;

    public RetryQueue(GatewayServiceImpl gateway) {
        this.gateway = gateway;
    }

    public ITask<IBaseGatewayService.GatewayRespondInfo> enqueueRetry(
            IBaseGatewayService.GatewayRequestInfo request, AbsBusinessCodeException exception) {
        synchronized (RetryQueue.this) {
            // Early duplicate check: the caller's own exception is returned when given, so the
            // original failure surfaces instead of a retry error.
            if (pendingRequests.containsKey(request) && pendingRequests.get(request) != null) {
                AKLogger.warn("RETRY: insert to queue failed, exist another one already. info: "
                        + JSON.toJSONString(request));
                return Tasker.error(exception == null
                        ? RetryFailedException.Companion.exist("插入重试队列前，在重试队列中检测到该请求已存在！")
                        : exception);
            }

            // Insertion is deferred until the task is awaited, which is why insertToQueue repeats
            // the duplicate check.
            return Tasker.<IBaseGatewayService.GatewayRespondInfo>empty()
                    .<IBaseGatewayService.GatewayRespondInfo>hookMap((target, await) -> insertToQueue(request, await))
                    .toTask();
        }
    }

    public void retryPending() {
        synchronized (RetryQueue.this) {
            forEachPending(entry -> {
                // Each pending request is sent again with the true flag, and its result is relayed
                // to the stored await.
                gateway.distribute(entry.getKey(), true)
                        .await(new EntryAwait(this, entry));
                // Pauses through UIHandler for 20 between dispatches, spacing the resends.
                UIHandler.INSTANCE.sleep(20L);
            });
            AKLogger.info("RETRY: request retry again");
        }
    }

    public void giveUpRetry(GatewayConnectException exception) {
        synchronized (RetryQueue.this) {
            forEachPending(entry -> entry.getValue().onError(exception));
            AKLogger.warn("RETRY: request give up retry");
        }
    }

    public void insertToQueue(IBaseGatewayService.GatewayRequestInfo request,
                              IAwait<IBaseGatewayService.GatewayRespondInfo> await) {
        synchronized (RetryQueue.this) {
            // These two service paths are refused outright and never queued.
            if (request.servicePath.equals("adtrace.v2")
                    || request.servicePath.equals("sdkerr")) {
                await.onError(RetryFailedException.Companion.reject("错误日志及埋点接口被拒绝放入重试队列中！"));
                return;
            }

            if (pendingRequests.containsKey(request) && pendingRequests.get(request) != null) {
                await.onError(RetryFailedException.Companion.exist("插入重试队列时，在重试队列中检测到该请求已存在！"));
                return;
            }

            AKLogger.info("RETRY: request insert to queue");
            pendingRequests.put(request, await);
            // Every accepted insertion asks the gateway to connect.
            gateway.requestConnect();
        }
    }

    public final void forEachPending(
            Action1<Map.Entry<IBaseGatewayService.GatewayRequestInfo, IAwait<IBaseGatewayService.GatewayRespondInfo>>> action) {
        synchronized (RetryQueue.this) {
            // Worked example: with three entries, one holding a null await, all three keys are
            // collected, the action runs twice, and the map ends empty.
            Set<IBaseGatewayService.GatewayRequestInfo> emptyRequests = new HashSet<>();

            for (Map.Entry<IBaseGatewayService.GatewayRequestInfo, IAwait<IBaseGatewayService.GatewayRespondInfo>> entry : pendingRequests.entrySet()) {
                emptyRequests.add(entry.getKey());
                if (entry.getValue() == null) {
                    continue;
                }
                action.call(entry);
            }

            // Removal happens after the loop because removing from the map while iterating its
            // entry set would throw ConcurrentModificationException.
            for (IBaseGatewayService.GatewayRequestInfo request : emptyRequests) {
                pendingRequests.remove(request);
            }
        }
    }
}
