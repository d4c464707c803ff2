/*
 * Collects statistics on ping attempts into a shared batch keyed by host and port, and emits each
 * batch as a PingStatisticsLog event. Callers must call pingStart before the ping and pingEnd
 * afterwards with the same PingLog. pingStart stamps the start time and counts the attempt, and
 * pingEnd adds the outcome to the same entry. A batch is emitted when it reaches 100 attempts or
 * when the five-minute check scheduled on the first pingStart finds it non-empty. Emitting always
 * replaces statisticsLogWrapper with a fresh batch.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.text.TextUtils;

import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PingLogProcessor {

    private static final int FIVE_MINUTES = 1000 * 60 * 5;
    /**
     * Makes sure the expiry check is scheduled only once, on the first pingStart.
     */
    private static final AtomicBoolean startCheckFlag = new AtomicBoolean(false);
    /**
     * The batch currently being filled. It is created lazily and then swapped for a new instance
     * whenever a batch is emitted.
     */
    private static PingStatisticsLogWrapper statisticsLogWrapper;

    private static void sendStatLog() {
        synchronized (PingLogProcessor.class) {
            if (statisticsLogWrapper != null) {
                // An empty batch is discarded without an event, so idle periods produce no log
                // entries.
                if (statisticsLogWrapper.counter == 0) {
                    statisticsLogWrapper = new PingStatisticsLogWrapper(NewDistributeLog.GATEWAY_TYPE_SDK);
                    return;
                }
                AngrtLogUtilKt.angryLogEvent(NewDistributeLog.PingStatisticsLog, statisticsLogWrapper.packetLog());
                statisticsLogWrapper = new PingStatisticsLogWrapper(NewDistributeLog.GATEWAY_TYPE_SDK);
            }
        }

    }

    /**
     * Runs on the UIHandler schedule. It reads the field once into wrapper so that both checks
     * look at the same batch.
     */
    private static final Runnable checkStatisticsExpire = () -> {
        synchronized (PingLogProcessor.class) {
            PingStatisticsLogWrapper wrapper = statisticsLogWrapper;
            if (wrapper == null) {
                return;
            }
            if (wrapper.counter == 0) {
                statisticsLogWrapper = new PingStatisticsLogWrapper(NewDistributeLog.GATEWAY_TYPE_SDK);
                return;
            }
            sendStatLog();
        }
    };

    /**
     * log.startTime must already be set by pingStart. If the batch was replaced since then, the
     * host and port key is missing and this outcome is dropped without being counted.
     */
    public static synchronized void pingEnd(NewDistributeLog.PingLog log, Throwable throwable) {
        log.endTime = System.currentTimeMillis();

        if (statisticsLogWrapper != null) {
            // The host and port strings are simply joined, so the key for host "a" and port "80"
            // is "a80".
            String pingKey = log.pingHost + log.pingPort;

            PingStatisticsLogAuxiliary auxiliary = statisticsLogWrapper.statisticLogCollections.get(pingKey);
            if (auxiliary != null) {
                auxiliary.ip = log.pingDNSIp;
                // A ping counts as a success if either the native or the Java probe reached the
                // host. Only Java successes are also counted in successInSocketCount.
                if (log.nativePingIsSuccess || log.javaPingIsSuccess) {
                    Agl.d("dc_gateway PingLogProcessor.pingEnd success " + NewDistributeLog.GATEWAY_TYPE_SDK);
                    auxiliary.successCount++;

                    if (log.javaPingIsSuccess) {
                        auxiliary.successInSocketCount++;
                    }

                    // Adds this ping's full duration from pingStart to pingEnd, so the average
                    // time can later be worked out from successCount.
                    auxiliary.successConsumedTime += (log.endTime - log.startTime);
                } else {
                    Agl.d("dc_gateway PingLogProcessor.pingEnd error " + NewDistributeLog.GATEWAY_TYPE_SDK);
                    // On failure, up to three messages are added: the formatted throwable, then
                    // the Java error message and the native error message, each only if present.
                    if (throwable != null) {
                        auxiliary.errorCollections.add(GatewayErrorMapperManager.formatErrorMessage(throwable));
                    }
                    if (!TextUtils.isEmpty(log.javaPingErrMsg)) {
                        auxiliary.errorCollections.add(log.javaPingErrMsg);
                    }
                    if (!TextUtils.isEmpty(log.nativePingErrMsg)) {
                        auxiliary.errorCollections.add(log.nativePingErrMsg);
                    }
                }

            }
        }
    }

    public static synchronized void pingStart(NewDistributeLog.PingLog log) {
        Agl.d("dc_gateway PingLogProcessor.pingStart " + NewDistributeLog.GATEWAY_TYPE_SDK);
        if (startCheckFlag.compareAndSet(false, true)) {
            UIHandler.INSTANCE.scheduledWithFixDelay(checkStatisticsExpire, FIVE_MINUTES, TimeUnit.MILLISECONDS);
        }

        if (statisticsLogWrapper == null) {
            statisticsLogWrapper = new PingStatisticsLogWrapper(NewDistributeLog.GATEWAY_TYPE_SDK);
        }

        // A batch that has reached 100 attempts is emitted and replaced first, so this attempt is
        // counted in the new batch.
        if (statisticsLogWrapper.counter >= 100) {
            sendStatLog();
        }

        String pingKey = log.pingHost + log.pingPort;

        PingStatisticsLogAuxiliary auxiliary = statisticsLogWrapper.statisticLogCollections.get(pingKey);
        if (auxiliary == null) {
            auxiliary = new PingStatisticsLogAuxiliary();
            auxiliary.host = log.pingHost;
            auxiliary.port = log.pingPort;
            statisticsLogWrapper.statisticLogCollections.put(pingKey, auxiliary);
        }
        // Records the start time only after the batch bookkeeping, and pingEnd measures the
        // duration from here.
        log.startTime = System.currentTimeMillis();
        auxiliary.totalCount++;
        ++statisticsLogWrapper.counter;
    }


}
