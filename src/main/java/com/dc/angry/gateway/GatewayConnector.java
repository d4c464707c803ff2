/*
 * Connects the gateway by trying each registered transport in turn until one prepares a
 * transmitter, and lets other callers wait on that single attempt. connectGateway claims the
 * connecting flag and asks findRequesterWithDegrade for a working requester. It then installs that
 * requester and resolves every queued waiter, or on failure reports, logs and fails them all.
 * findRequesterWithDegrade retries through nextProtocol, which walks the enum cyclically and skips
 * types absent from requesterTypes. Waiters added by waitForConnection sit in pendingAwaits and
 * are resolved only by notifyPendingSuccess or failPendingAwaits, all under this connector's
 * monitor.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.gateway.bean.ProtocolType;
import com.dc.angry.abstraction.gateway.exception.ConnectingIdentifyException;
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.newlog.ConnectGatewayLogProcessor;
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.base.arch.manager.DefaultAwaitManager;
import com.dc.angry.base.arch.manager.IAwaitManager;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.manager.GatewayRouteManager;
import com.dc.angry.gateway.manager.PreferRegionInfoManager;
import com.dc.angry.gateway.requster.DcdnGatewayHttpRequester;
import com.dc.angry.gateway.requster.HttpsGatewayHttpRequester;
import com.dc.angry.gateway.requster.TimeoutRequester;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.time.SingleThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class GatewayConnector {
    /**
     * Awaits queued while a connection is in progress; every read and write happens under this
     * connector's monitor, and the set is emptied after each success or failure broadcast.
     */
    public final Set<IAwait<Unit>> pendingAwaits = new HashSet<>();
    /**
     * True from the moment a connectGateway call claims the attempt until that attempt succeeds or
     * fails; the claim is a check-then-set under the monitor, so two calls cannot both set it.
     */
    public final AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Number of full protocol cycles that ended in failure since the last region reset; the retry
     * handler in findRequesterWithDegrade reads and updates it.
     */
    public volatile int degradeCount = 0;

    /**
     * Order matters: the first entry supplies the starting protocol when there is no current
     * requester, and nextProtocol visits only protocols listed here.
     */
    public final List<Tuple2<ProtocolType, Class<? extends IGatewayRequester>>> requesterTypes = new ArrayList<>();

    public final GatewayServiceImpl gateway;

    public GatewayConnector(GatewayServiceImpl gateway) {
        this.gateway = gateway;
        requesterTypes.add(new Tuple2<>(ProtocolType.HTTPS, HttpsGatewayHttpRequester.class));
        requesterTypes.add(new Tuple2<>(ProtocolType.DCDN, DcdnGatewayHttpRequester.class));
        requesterTypes.add(new Tuple2<>(ProtocolType.DCRPC, TimeoutRequester.class));
    }

    public final ProtocolType nextProtocol(ProtocolType protocolType) {
        do {
            // Worked example: with three enum values and current ordinal 2, the index is (2 + 1) %
            // 3 = 0, so the walk wraps to the first value.
            int index = (protocolType.ordinal() + 1) % ProtocolType.values().length;
            protocolType = ProtocolType.values()[index];
        } while (requesterClassOf(protocolType) == null);
        return protocolType;
    }

    public final ITask<Unit> waitForConnection() {
        return Tasker.<Unit>empty()
                .<Unit>hookMap((target, await) -> {
                    synchronized (GatewayConnector.this) {
                        if (connecting.get()) {
                            AKLogger.info("CONNECTION: 网关连接监听被插入等待队列中...");
                            pendingAwaits.add(await);
                        } else if (gateway.isGatewayPrepared()) {
                            await.onSuccess(Unit.INSTANCE);
                        } else {
                            await.onError(GatewayConnectException.Companion.failedWhenQueue("插入网关连接监听队列时，网关通知连接失败了！"));
                        }
                    }
                }).toTask();
    }

    public ITask<Tuple2<IGatewayRequester, Long>> findRequesterWithDegrade(
            IGatewayRequester current, Set<String> errorRecorder) {

        // Held in a one-element array so the retry lambda can advance the protocol and the next
        // attempt reads the new value.
        ProtocolType[] protocol = new ProtocolType[1];
        protocol[0] = current != null ? current.protocol() : requesterTypes.get(0).getItem1();
        // Kept to detect when the degrade walk has come full circle.
        ProtocolType sourceProtocol = protocol[0];
        Agl.i("--gateway isGame:false findRequesterWithDegrade");
        AKLogger.info("DEGRADE: current protocol: " + protocol[0].name());
        return Tasker.just(() -> {
                    // Evaluated on every attempt, so each retry picks the class for the protocol
                    // just chosen by the retry handler.
                    Class<? extends IGatewayRequester> clazz = requesterClassOf(protocol[0]);
                    AKLogger.info("DEGRADE: requester class: " + clazz.getSimpleName());
                    return clazz;
                })
                .<Tuple2<IGatewayRequester, Long>>hookMap((clazz, await) -> {
                    // Wraps the await so the 10-second timeout and the real result both report
                    // through one manager; RequesterAwait cancels the timer when the result comes
                    // first.
                    IAwaitManager awaitManager = new DefaultAwaitManager<>();
                    awaitManager.offer(await);
                    Runnable timeoutTask = () -> awaitManager.withError(GatewayConnectException.Companion.degradeGateway("降级到tcp网关时，总连接等待超过10s！"));
                    // Only the TimeoutRequester class gets this overall time limit.
                    if (clazz == TimeoutRequester.class) {
                        // 如果降级到tcp连接，则总连接时间为10s
                        SingleThread.INSTANCE.asyncWait(10_000L, timeoutTask);
                    }
                    // Fetches the requester for this class, prepares its transmitter, and pairs
                    // the requester with the Long from the prepare result.
                    Tasker.from(GatewayRouteManager.INSTANCE.getRequester(clazz, null, false))
                            .taskMap(requester -> Tasker.from(requester.prepareTransmitter())
                                    .map(prepared -> new Tuple2<>(requester, prepared.getItem2())).toTask())
                            .await(new RequesterAwait(this, awaitManager, timeoutTask));
                })
                .retryWhen((error, count) -> {
                    protocol[0] = nextProtocol(protocol[0]);
                    // Failures walk through the other registered protocols; when the walk lands
                    // back on the starting protocol with a nonzero retry count, retries stop and
                    // the last error is passed on.
                    if (protocol[0] == sourceProtocol && count > 0) {
                        AKLogger.info("DEGRADE: stop degrade to: " + protocol[0].name() + ", retry count: " + count);
                        // Worked example: the first failed cycle leaves degradeCount at 1; on the
                        // second, if clearRegionInfo returns true the requester is released and
                        // the count reset to 0, then incremented to 1 again; if it returns false
                        // the count grows to 2.
                        if (degradeCount > 0) {
                            if (GatewayRouteManager.INSTANCE.clearRegionInfo()) {
                                gateway.releaseRequester();
                                degradeCount = 0;
                            }
                        }
                        degradeCount++;
                        return Tasker.error(error);
                    } else {
                        AKLogger.info("DEGRADE: start degrade to: " + protocol[0].name());
                        // Collects the formatted message of each failed step, plus the suppressed
                        // errors of business exceptions, so the failure log lists every protocol's
                        // cause; the set drops duplicates.
                        if (errorRecorder != null) {
                            errorRecorder.add(GatewayErrorMapperManager.formatErrorMessage(error));
                            if (error instanceof AbsBusinessCodeException) {
                                AbsBusinessCodeException businessException = (AbsBusinessCodeException) error;
                                for (Throwable assignableError : businessException.takeSuppressedErrors()) {
                                    if (assignableError != null) {
                                        errorRecorder.add(GatewayErrorMapperManager.formatErrorMessage(assignableError));
                                    }
                                }
                            }
                        }
                        // A success signal makes retryWhen run the chain again with the advanced
                        // protocol.
                        return Tasker.success(Unit.INSTANCE);
                    }
                }).toTask();
    }

    public ITask<Unit> connectGateway(boolean checkTcpCache) {
        Agl.i("gateway --isGame:false prepareConnectGateway");
        //埋点数据收集
        NewDistributeLog.ConnectGateway connectGatewayLog = new NewDistributeLog.ConnectGateway();
        // One set per connect call, filled by the retry handler and read by the failure log.
        Set<String> errorRecorder = new CopyOnWriteArraySet<>();

        return Tasker.<Unit>just(() -> {
                    // Check and claim under the monitor so only one connectGateway proceeds; a
                    // concurrent caller gets ConnectingIdentifyException.
                    synchronized (GatewayConnector.this) {
                        if (connecting.get()) {
                            throw new ConnectingIdentifyException();
                        }
                        connecting.set(true);
                    }
                    ConnectGatewayLogProcessor.logStart(connectGatewayLog, "sdk");
                    return Unit.INSTANCE;
                })
                .taskMap(unit -> findRequesterWithDegrade(gateway.getRequester(), errorRecorder))
                .map(tuple -> {
                    // Cleared before notifying, so a new connectGateway started from a waiter's
                    // callback is not refused as concurrent.
                    connecting.set(false);
                    gateway.refreshRequester(tuple.getItem1());
                    // 通知其余正在监听连接的等待者
                    notifyPendingSuccess();
                    ConnectGatewayLogProcessor.logSuccess(connectGatewayLog, tuple.getItem1(), tuple.getItem2(),
                            GatewayRouteManager.INSTANCE.getRouteStage().name());
                    return Unit.INSTANCE;
                }).doOnError(error -> {
                    // This caller never claimed the flag, so it must not reset connecting or fail
                    // the owner's waiters; with checkTcpCache it joins the running attempt
                    // instead.
                    if (error instanceof ConnectingIdentifyException) {
                        return checkTcpCache
                                ? waitForConnection()
                                : Tasker.error(GatewayConnectException.Companion.failedWhenQueue("网关连接时，刚好有其他连接请求已经在进行中！"));
                    }

                    connecting.set(false);
                    // Any other error is wrapped so the gateway, the waiters and the caller all
                    // receive a GatewayConnectException.
                    final GatewayConnectException exception = error instanceof GatewayConnectException
                            ? (GatewayConnectException) error
                            : GatewayConnectException.Companion.unknown(error);
                    gateway.noticeConnectFailed(exception);
                    failPendingAwaits(exception);
                    ConnectGatewayLogProcessor.logFailed(connectGatewayLog,
                            error, errorRecorder, GatewayRouteManager.INSTANCE.getRouteStage().name(),
                            PreferRegionInfoManager.instance.getCurrentRegionId());
                    INetworkDiagnosisService networkDiagnosisService = gateway.mNetworkDiagnosisService;
                    if (networkDiagnosisService != null) {
                        networkDiagnosisService.startDiagnosisNoUI(2);
                    }

                    return Tasker.error(exception);
                }).toTask();
    }

    // 通知监听连接的等待者连接失败
    public final void failPendingAwaits(GatewayConnectException exception) {
        // Holding the monitor stops waitForConnection from inserting between the broadcast and the
        // clear.
        synchronized (GatewayConnector.this) {
            for (IAwait<Unit> pendingAwait : pendingAwaits) {
                pendingAwait.onError(exception);
            }
            AKLogger.info("CONNECTION: 网关连接监听被告知失败了...");
            pendingAwaits.clear();
        }
    }

    /**
     * Linear search over requesterTypes; null means the protocol has no registered requester.
     */
    public final Class<? extends IGatewayRequester> requesterClassOf(ProtocolType protocolType) {
        for (Tuple2<ProtocolType, Class<? extends IGatewayRequester>> tuple : requesterTypes) {
            if (tuple.getItem1() == protocolType) {
                return tuple.getItem2();
            }
        }
        return null;
    }

    public boolean isConnecting() {
        return connecting.get();
    }

    // 通知监听连接的等待者网关连接成功
    public final void notifyPendingSuccess() {
        synchronized (GatewayConnector.this) {
            for (IAwait<Unit> pendingAwait : pendingAwaits) {
                pendingAwait.onSuccess(Unit.INSTANCE);
            }
            AKLogger.info("CONNECTION: 网关连接监听被告知成功了...");
            pendingAwaits.clear();
        }
    }

    public void connectGatewayQuietly() {
        Agl.i("gateway --isGame:false prepareConnectGatewayWithoutResult--prepareConnectGateway");
        // Runs with checkTcpCache false and a stub await, so the result is ignored and a call made
        // during another attempt simply fails without joining it.
        connectGateway(false).await(new Tasker.StubAwait<>());
    }
}
