/*
 * Turns each gateway request into a NewDistributeLog.DistributeLog. logStart stamps the start;
 * logSuccess or logFailed then stamps the end time, retry flag, service route, wiring and trace
 * id. Every call is forwarded to one DistributeStatisticsLogProcessor for the same gateway type,
 * which aggregates counts and timings. Failures are also sent one by one as "DistributeSingleLog"
 * events, capped per service and in total. Requests that NewDistributeLog classes as health checks
 * are ignored by every entry point, so they reach neither the single logs nor the statistics.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.utils.common.PathUtils;

import java.util.HashMap;
import java.util.Map;

public class DistributeLogProcessor {
    /**
     * Most single failure logs this instance sends for any one service.
     */
    private static final int S_LIMIT_SERVER_SEND_COUNT = 30;

    /**
     * Most single failure logs this instance sends across all services. Neither this cap nor the
     * per-service one is ever reset in this class.
     */
    private static final int S_LIMIT_TOTAL_SEND_COUNT = 500;
    private final String mGatewayType;
    /**
     * Number of single failure logs already sent per service.
     */
    private final Map<String, Integer> sBlacklistServer = new HashMap<>();
    /**
     * Count of single failure logs sent so far. It is only read and changed while holding the lock
     * on sBlacklistServer.
     */
    private int totalSendCount = 0;
    private final DistributeStatisticsLogProcessor mStatisticsLogProcessor;
    public DistributeLogProcessor(String gatewayType) {
        this.mGatewayType = gatewayType;
        mStatisticsLogProcessor = new DistributeStatisticsLogProcessor(gatewayType);
    }


    /**
     * The statistics window must already exist, as logStart or a without-retry counter creates it,
     * because setFailInfoMap dereferences it without a null check.
     */
    public void logFailed(NewDistributeLog.DistributeLog distributeLog,
                          IBaseGatewayService.GatewayRequestInfo gatewayRequestInfo,
                          IGatewayRequester gatewayRequester,
                          boolean isRetried,
                          Throwable e) {
        if (NewDistributeLog.isHealthCheck(gatewayRequestInfo)) {
            return;
        }
        distributeLog.endTime = System.currentTimeMillis();
        distributeLog.isRetried = isRetried;
        WiringInfo wiringInfo = new WiringInfo();
        if (gatewayRequester != null && gatewayRequester.getInUseRouteWiringData() != null) {
            RouteWiringData routeWiringData = gatewayRequester.getInUseRouteWiringData();
            wiringInfo.setHost(routeWiringData.getHost());
            wiringInfo.setPort(routeWiringData.getPort());
            wiringInfo.setProtocolType(gatewayRequester.protocol());
        }
        distributeLog.wiringInfo = wiringInfo;
        if (gatewayRequestInfo != null) {
            distributeLog.service = PathUtils.formatHttpRoute(gatewayRequestInfo.servicePath, gatewayRequestInfo.httpPath);
            // traceId is the hash code of the request info, the same value logSuccess uses, so
            // both outcomes for one request object carry the same id.
            distributeLog.traceId = gatewayRequestInfo.hashCode();
        }
        distributeLog.error = GatewayErrorMapperManager.formatErrorMessage(e);

        // Failures that arrive without request info are counted under "unknown".
        String service = distributeLog.service == null ? "unknown" : distributeLog.service;

        synchronized (sBlacklistServer) {

            Integer counter = sBlacklistServer.get(service);
            if (counter == null) {
                counter = 0;
            }
            // Example: the 30th failure of one service is still sent and raises its count to 30;
            // the 31st is dropped. Any failure is also dropped once 500 have been sent in total.
            // The statistics below are updated either way.
            if (counter < S_LIMIT_SERVER_SEND_COUNT && totalSendCount < S_LIMIT_TOTAL_SEND_COUNT) {
                totalSendCount++;
                sBlacklistServer.put(service, counter + 1);
                AngrtLogUtilKt.angryLogEvent("DistributeSingleLog", distributeLog);
            }
        }

        //统计
        mStatisticsLogProcessor.setFailInfoMap(distributeLog);

        mStatisticsLogProcessor.statisticsEnd(distributeLog, gatewayRequester, false, isRetried);
    }

    public void logStart(NewDistributeLog.DistributeLog distributeLog,
                         IBaseGatewayService.GatewayRequestInfo gatewayRequestInfo,
                         IGatewayRequester gatewayRequester,
                         boolean isRetried) {
        if (NewDistributeLog.isHealthCheck(gatewayRequestInfo)) {
            return;
        }
        distributeLog.gatewayType = mGatewayType;
        distributeLog.startTime = System.currentTimeMillis();

        mStatisticsLogProcessor.statisticsStart(distributeLog, gatewayRequester, isRetried);
    }

    /**
     * Unlike logFailed, this method dereferences gatewayRequestInfo without a null check, so it
     * must not be null.
     */
    public void logSuccess(NewDistributeLog.DistributeLog distributeLog,
                           IBaseGatewayService.GatewayRequestInfo gatewayRequestInfo,
                           IGatewayRequester gatewayRequester,
                           IBaseGatewayService.GatewayRespondInfo gatewayRespondInfo,
                           boolean isRetried) {
        if (NewDistributeLog.isHealthCheck(gatewayRequestInfo)) {
            return;
        }
        distributeLog.endTime = System.currentTimeMillis();
        distributeLog.isRetried = isRetried;
        distributeLog.service = PathUtils.formatHttpRoute(gatewayRequestInfo.servicePath, gatewayRequestInfo.httpPath);
        WiringInfo wiringInfo = new WiringInfo();
        if (gatewayRequester != null && gatewayRequester.getInUseRouteWiringData() != null) {
            RouteWiringData routeWiringData = gatewayRequester.getInUseRouteWiringData();
            wiringInfo.setHost(routeWiringData.getHost());
            wiringInfo.setPort(routeWiringData.getPort());
            wiringInfo.setProtocolType(gatewayRequester.protocol());
        }
        distributeLog.wiringInfo = wiringInfo;
        distributeLog.traceId = gatewayRequestInfo.hashCode();

        //统计
        mStatisticsLogProcessor.setSuccessInfoMap(distributeLog, gatewayRespondInfo);

        mStatisticsLogProcessor.statisticsEnd(distributeLog, gatewayRequester, true, isRetried);
    }

    /**
     * Apart from the health-check filter, this only forwards to the statistics counter, which
     * creates its window if none exists yet.
     */
    public void statisticsSuccessCountWithoutRetry(IBaseGatewayService.GatewayRequestInfo cmd) {
        if (NewDistributeLog.isHealthCheck(cmd)) {
            return;
        }
        mStatisticsLogProcessor.statisticsSuccessCountWithoutRetry();
    }


    public void statisticsTotalCountWithoutRetry(IBaseGatewayService.GatewayRequestInfo cmd) {
        if (NewDistributeLog.isHealthCheck(cmd)) {
            return;
        }
        mStatisticsLogProcessor.statisticsTotalCountWithoutRetry();
    }
}
