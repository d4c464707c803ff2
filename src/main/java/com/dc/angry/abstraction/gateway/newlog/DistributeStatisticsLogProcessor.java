/*
 * Aggregates requests for one gateway type into a StatisticsWrapper window and sends it as a
 * "DistributeStatisticsLog" event. statisticsStart counts a request and records its log's hash in
 * statisticsIndicator. statisticsEnd adds success or failure timings only for hashes still pending
 * in the current window. A window is flushed when it reaches 100 starts, when the in-use host and
 * port change, or when the delayed check runs; an empty window is replaced without being sent. The
 * setInfoMap methods assume the wrapper exists, so statistics must have started first.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.text.TextUtils;

import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects request statistics and reports them every five minutes or after 100 requests.
 */
class DistributeStatisticsLogProcessor {

    private static final int FIVE_MINUTES = 1000 * 60 * 5;
    /**
     * Hash codes of logs started in the current window and not yet ended. Its size at flush time
     * is reported as the pending count.
     */
    private final Set<Integer> statisticsIndicator = new HashSet<>();
    private StatisticsWrapper statisticsWrapper;

    private String gatewayType;

    public DistributeStatisticsLogProcessor(String gatewayType) {
        this.gatewayType = gatewayType;
    }

    private final AtomicBoolean startCheckFlag = new AtomicBoolean(false);
    /**
     * Run by the delayed check: an empty window is only replaced, and a non-empty one is sent.
     */
    private final Runnable checkStatisticsExpire = () -> {
        if (statisticsWrapper == null) {
            return;
        }
        if (statisticsWrapper.totalCount == 0) {
           this.statisticsWrapper = new StatisticsWrapper(gatewayType);
        }else{
            sendStatLog();
        }
    };

    /**
     * Returns true only when an address was already stored and differs from the requester's route
     * in use; in that case the old window is flushed before the new wiring is written into the
     * fresh one. With no address stored yet, it records the current wiring and returns false.
     */
    private boolean checkWiringChange(IGatewayRequester gatewayRequester) {
        if (gatewayRequester == null) {
            return false;
        }
        RouteWiringData routeWiringData = gatewayRequester.getInUseRouteWiringData();
        if (routeWiringData == null) {
            return false;
        }
        boolean wiringChange = false;
        final String hostAndPort = routeWiringData.getHost() + routeWiringData.getPort();
        if (TextUtils.isEmpty(statisticsWrapper.addressWithPort)) {
            shareWiringInfo(gatewayRequester);
            return false;
        }

        if (!statisticsWrapper.addressWithPort.equals(hostAndPort)) {
            wiringChange = true;
            sendStatLog();
        }
        shareWiringInfo(gatewayRequester);
        return wiringChange;
    }

    private void sendStatLog() {
        synchronized (this) {
            int pendingCount = statisticsIndicator.size();
            // Because the set is cleared, requests still in flight at a flush are not counted when
            // they end in the next window.
            statisticsIndicator.clear();
            if(statisticsWrapper != null) {
                if(statisticsWrapper.totalCount == 0){
                    this.statisticsWrapper = new StatisticsWrapper(gatewayType);
                }else{
                    AngrtLogUtilKt.angryLogEvent("DistributeStatisticsLog", statisticsWrapper.packetLog(pendingCount));
                    statisticsWrapper = new StatisticsWrapper(gatewayType);
                }
            }
        }
    }

    private void shareWiringInfo(IGatewayRequester gatewayRequester) {
        if (gatewayRequester == null || gatewayRequester.getInUseRouteWiringData() == null) {
            return;
        }
        WiringInfo wiringInfo = new WiringInfo();
        RouteWiringData routeWiringData = gatewayRequester.getInUseRouteWiringData();
        final String hostAndPort = routeWiringData.getHost() + routeWiringData.getPort();
        wiringInfo.setHost(routeWiringData.getHost());
        wiringInfo.setPort(routeWiringData.getPort());
        wiringInfo.setProtocolType(gatewayRequester.protocol());

        // Writes into whichever wrapper is current, which after a flush is the new one.
        statisticsWrapper.statisticsLog.wiringInfo = wiringInfo;
        statisticsWrapper.addressWithPort = hostAndPort;
    }

    public void setFailInfoMap(NewDistributeLog.DistributeLog distributeLog){
        statisticsWrapper.statisticsLog.setInfoMap(false,distributeLog.endTime - distributeLog.startTime, 0,  NetworkUtils.getNetworkType().name()
        );
    }

    public void setSuccessInfoMap(NewDistributeLog.DistributeLog distributeLog, IBaseGatewayService.GatewayRespondInfo respondInfo){
        // Response size is the byte length of the body, or 0 when the body is null.
        statisticsWrapper.statisticsLog.setInfoMap(true,distributeLog.endTime - distributeLog.startTime, respondInfo.body != null ?
                        respondInfo.body.getBytes().length : 0,
                NetworkUtils.getNetworkType().name());
    }

    public void statisticsEnd(NewDistributeLog.DistributeLog distributeLog,
                              IGatewayRequester gatewayRequester,
                              boolean success,
                              boolean isRetried){
        if (statisticsWrapper == null) {
            return;
        }
        final int hashCode = distributeLog.hashCode();
        // Only requests started in this window are counted. If the wiring changed,
        // checkWiringChange has just flushed the window and this completion is dropped. Example: a
        // request that started at host A and ends after the route moved to host B adds nothing.
        if (statisticsIndicator.contains(hashCode) && !checkWiringChange(gatewayRequester)) {
            Agl.d("dc_gateway DistributeStatisticsLogProcessor.statisticsEnd end sdk %s: " , success);
            if (success) {
                    statisticsWrapper.successCount += 1;
                    statisticsWrapper.successTotalConsumedTime += (distributeLog.endTime - distributeLog.startTime);
            } else {
                // A failed request adds only its elapsed time here; no count is changed in this
                // method.
                statisticsWrapper.failureTotalConsumedTime += (distributeLog.endTime - distributeLog.startTime);
            }
            statisticsIndicator.remove(hashCode);
        }
    }

    public void statisticsStart(NewDistributeLog.DistributeLog distributeLog,
                                IGatewayRequester gatewayRequester,
                                boolean isRetried){

        Agl.d("dc_gateway DistributeStatisticsLogProcessor.statisticsStart start sdk ");

        // The five-minute check is handed to UIHandler only on the first start for this instance.
        if (!startCheckFlag.get()) {
            startCheckFlag.set(true);
            UIHandler.INSTANCE.scheduledWithFixDelay(checkStatisticsExpire, FIVE_MINUTES, TimeUnit.MILLISECONDS);
        }

        if (statisticsWrapper == null) {
            this.statisticsWrapper = new StatisticsWrapper(gatewayType);
        }

        // Flushing happens before counting, so a window holds at most 100 starts. The 101st start
        // sends the full window and becomes the first entry of the new one.
        if (statisticsWrapper.totalCount >= 100) {
            sendStatLog();
        }



        // Also stores the current wiring in the window, flushing first if it changed.
        checkWiringChange(gatewayRequester);

        // Entries are keyed by the log's hashCode, so statisticsEnd must be given the same log for
        // the request to be counted.
        statisticsIndicator.add(distributeLog.hashCode());
        statisticsWrapper.totalCount += 1;
    }

    /**
     * Creates the window if no start has happened yet, so these counters work even before the
     * first request.
     */
    public void statisticsSuccessCountWithoutRetry(){
        if(statisticsWrapper == null){
            this.statisticsWrapper = new StatisticsWrapper(gatewayType);
        }
        statisticsWrapper.successCountWithoutRetry++;
    }

    public void statisticsTotalCountWithoutRetry(){
        if(statisticsWrapper == null){
            this.statisticsWrapper = new StatisticsWrapper(gatewayType);
        }
        statisticsWrapper.totalCountWithoutRetry++;
    }


}
