/*
 * Records one gateway connection attempt in a NewDistributeLog.ConnectGateway and sends it as a
 * "ConnectGatewaySingleLog" event. logStart stamps the start time and gateway type. Then exactly
 * one of logFailed or logSuccess stamps the end time, outcome, stage and network details, and
 * sends the same object. Failure messages collect in a set owned by the caller, across attempts,
 * and are joined into the log's error text; the set is then emptied for the next round.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.UserNetworkInfo;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

import java.util.Locale;
import java.util.Set;

public class ConnectGatewayLogProcessor {

    /**
     * Network type comes from NetworkUtils and the locale from the app's resource configuration.
     * If reading the app configuration throws, the JVM default locale is used instead, so netInfo
     * is always filled.
     */
    private static void fillUserNetworkInfo(NewDistributeLog.ConnectGateway connectGateway) {
        UserNetworkInfo userNetworkInfo = new UserNetworkInfo();
        userNetworkInfo.setNetStatus(NetworkUtils.getNetworkType().name());
        try {
            userNetworkInfo.setLocale(Utils.getApp().getResources().getConfiguration().locale.toString());
        } catch (Exception ignore) {
            userNetworkInfo.setLocale(Locale.getDefault().toString());
        }
        connectGateway.netInfo = userNetworkInfo;
    }

    public static void logFailed(NewDistributeLog.ConnectGateway connectGateway, Throwable e, Set<String> prevError, String stage, int regionId) {
        connectGateway.endTime = System.currentTimeMillis();
        connectGateway.stage = stage;
        connectGateway.isSuccess = false;
        connectGateway.regionId = regionId;
        fillUserNetworkInfo(connectGateway);
        // This call always puts at least one entry in the set, so the builder below is never empty
        // and deleting its last character cannot fail. A message already in the set is not stored
        // twice.
        prevError.add(GatewayErrorMapperManager.formatErrorMessage(e));
        // Errors suppressed inside a business-code exception are formatted and added as well; null
        // entries are skipped.
        if (e instanceof AbsBusinessCodeException) {
            for (Throwable suppressedError : ((AbsBusinessCodeException) e).takeSuppressedErrors()) {
                if (suppressedError != null) {
                    prevError.add(GatewayErrorMapperManager.formatErrorMessage(suppressedError));
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String s : prevError) {
            builder.append(s).append("\n");
        }
        // Drops the trailing newline. For example, {"timeout", "refused"} becomes
        // "timeout\nrefused", in whatever order the set iterates.
        builder.deleteCharAt(builder.length() - 1);
        connectGateway.error = builder.toString();

        Agl.d("dc_gateway ConnectGatewayLogProcessor logFailed gatewayType  %s  error: %s", connectGateway.gatewayType, connectGateway.error);
        // Clearing after the text is built lets the caller reuse the set. Errors from earlier
        // failed attempts are therefore reported once, in the first failure log that follows them.
        prevError.clear();
        AngrtLogUtilKt.angryLogEvent("ConnectGatewaySingleLog", connectGateway);
    }

    public static void logStart(NewDistributeLog.ConnectGateway connectGateway, String gatewayType) {
        Agl.d("dc_gateway ConnectGatewayLogProcessor logStart %s", gatewayType);
        connectGateway.startTime = System.currentTimeMillis();
        connectGateway.gatewayType = gatewayType;
    }

    public static void logSuccess(NewDistributeLog.ConnectGateway connectGateway,
                                  IGatewayRequester gatewayRequester, long consumeTime, String stage) {
        Agl.d("dc_gateway ConnectGatewayLogProcessor logSuccess %s", connectGateway.gatewayType);
        connectGateway.endTime = System.currentTimeMillis();
        connectGateway.stage = stage;
        connectGateway.isSuccess = true;
        // With no requester or no route in use, an empty WiringInfo is still attached rather than
        // leaving the field unset.
        WiringInfo wiringInfo = new WiringInfo();
        if (gatewayRequester != null && gatewayRequester.getInUseRouteWiringData() != null) {
            RouteWiringData routeWiringData = gatewayRequester.getInUseRouteWiringData();
            wiringInfo.setHost(routeWiringData.getHost());
            wiringInfo.setPort(routeWiringData.getPort());
            wiringInfo.setConsumeTime(consumeTime);
            wiringInfo.setProtocolType(gatewayRequester.protocol());
        }
        connectGateway.wiringInfo = wiringInfo;
        // Without a requester, regionId keeps whatever value it already had.
        if (gatewayRequester != null) {
            connectGateway.regionId = gatewayRequester.getRegionId();
        }
        fillUserNetworkInfo(connectGateway);
        AngrtLogUtilKt.angryLogEvent("ConnectGatewaySingleLog", connectGateway);
    }
}
