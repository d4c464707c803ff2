/*
 * Aggregates game-server ping results into one static PingStatisticsLogWrapper labelled "game",
 * keyed by host and port, and sends it as a "PingStatisticsLog" event. pingStart creates the
 * window and the per-address entry and stamps the start time; pingEnd adds success, timing and
 * error data to that entry. The window is flushed at 100 pings or by a check handed to UIHandler
 * five minutes after the first ping; an empty window is replaced without being sent. All state is
 * static, so every caller shares one window.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.text.TextUtils;

import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GamePingLogProcessor {
    private static final int FIVE_MINUTES = 1000 * 60 * 5;
    private static final AtomicBoolean startCheckFlag = new AtomicBoolean(false);
    private static PingStatisticsLogWrapper statisticsLogWrapper;

    /**
     * Run by the delayed check: an empty window is replaced and a non-empty one is sent.
     */
    private static final Runnable checkStatisticsExpire = () -> {
        if (statisticsLogWrapper == null) {
            return;
        }

        if (statisticsLogWrapper.counter == 0) {
            statisticsLogWrapper = new PingStatisticsLogWrapper("game");
        } else {
            sendStatLog();
        }
    };


    public static void pingEnd(NewDistributeLog.PingLog pingLog, Throwable e) {
        pingLog.endTime = System.currentTimeMillis();

        // If pingEnd runs before any pingStart, or for an address not in the current window, such
        // as one started before a flush, it only sets endTime.
        if (statisticsLogWrapper == null) {
            return;
        }

        final String addressStr = pingLog.pingHost + pingLog.pingPort;
        PingStatisticsLogAuxiliary auxiliary = statisticsLogWrapper.statisticLogCollections.get(addressStr);
        if (auxiliary == null) {
            return;
        }

        auxiliary.ip = pingLog.pingDNSIp;
        // A ping counts as a success if either the native or the Java ping worked;
        // successInSocketCount counts only Java successes. Example: native succeeded and Java
        // failed gives successCount +1 and successInSocketCount unchanged.
        if (pingLog.nativePingIsSuccess || pingLog.javaPingIsSuccess) {
            Agl.d("dc_gateway GamePingLogProcessor.pingEnd end success game");
            auxiliary.successCount += 1;
            if (pingLog.javaPingIsSuccess) {
                auxiliary.successInSocketCount += 1;
            }
            auxiliary.successConsumedTime += (pingLog.endTime - pingLog.startTime);
        } else {
            // A failure adds up to three messages: the formatted throwable, the Java error and the
            // native error, each only when present. Its elapsed time is not recorded.
            Agl.d("dc_gateway GamePingLogProcessor.pingEnd end error game");
            if (e != null) {
                auxiliary.errorCollections.add(GatewayErrorMapperManager.formatErrorMessage(e));
            }

            if (!TextUtils.isEmpty(pingLog.javaPingErrMsg)) {
                auxiliary.errorCollections.add(pingLog.javaPingErrMsg);
            }

            if (!TextUtils.isEmpty(pingLog.nativePingErrMsg)) {
                auxiliary.errorCollections.add(pingLog.nativePingErrMsg);
            }
        }
    }


    public static void pingStart(NewDistributeLog.PingLog pingLog) {
        Agl.d("dc_gateway GamePingLogProcessor.pingStart start game");
        //开启一个定时器来检查
        if (!startCheckFlag.get()) {
            startCheckFlag.set(true);
            UIHandler.INSTANCE.scheduledWithFixDelay(checkStatisticsExpire, FIVE_MINUTES, TimeUnit.MILLISECONDS);
        }

        PingStatisticsLogWrapper wrapper = statisticsLogWrapper;
        //防止空指针
        if (wrapper == null) {
            wrapper = new PingStatisticsLogWrapper("game");
            statisticsLogWrapper = wrapper;
        }

        // flush once 100 pings have been counted
        if (statisticsLogWrapper.counter >= 100) {
            sendStatLog();
        }

        // The entry is looked up after any flush, so the ping that triggered the flush is counted
        // as the first entry of the new window.
        final String addressStr = pingLog.pingHost + pingLog.pingPort;
        PingStatisticsLogAuxiliary auxiliary = statisticsLogWrapper.statisticLogCollections.get(addressStr);
        if (auxiliary == null) {
            auxiliary = new PingStatisticsLogAuxiliary();
            auxiliary.host = pingLog.pingHost;
            auxiliary.port = pingLog.pingPort;
            statisticsLogWrapper.statisticLogCollections.put(addressStr, auxiliary);
        }
        pingLog.startTime = System.currentTimeMillis();

        auxiliary.totalCount += 1;
        statisticsLogWrapper.counter += 1;
    }

    /**
     * Replaces the wrapper while holding the class lock; as in the scheduled check, a window with
     * no pings is discarded without sending.
     */
    private static void sendStatLog() {
        synchronized (GamePingLogProcessor.class) {
            PingStatisticsLogWrapper wrapper = statisticsLogWrapper;
            if (wrapper == null) {
                return;
            }
            if (statisticsLogWrapper.counter == 0) {
                statisticsLogWrapper = new PingStatisticsLogWrapper("game");
            } else {
                AngrtLogUtilKt.angryLogEvent("PingStatisticsLog", statisticsLogWrapper.packetLog());
                statisticsLogWrapper = new PingStatisticsLogWrapper("game");
            }

        }
    }

}
