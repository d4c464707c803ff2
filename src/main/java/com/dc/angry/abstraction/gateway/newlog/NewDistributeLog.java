/*
 * Defines the record types the gateway logs for requests, per-interval request statistics, pings,
 * connection attempts and missing packets, plus the event names and gateway-type tags those
 * records carry. DistributeStatisticsLog is the only type with behaviour: setInfoMap sorts a
 * request's duration and message length into coarse buckets and keeps one counter per bucket
 * combination, all under the object's own lock. SuccessInfo and FailInfo are the counter entries
 * it keeps. isHealthCheck lets callers pick out probe requests by their paths.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.bean.UserNetworkInfo;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.api.gateway.IBaseGatewayService;

import java.util.ArrayList;
import java.util.List;

public class NewDistributeLog {


    /**
     * Event names under which the records are logged; PingLogProcessor passes PingStatisticsLog as
     * the event name when it emits a ping statistics batch.
     */
    public static final String DistributeLog = "DistributeSingleLog";
    public static final String DistributeStatisticsLog = "DistributeStatisticsLog";
    public static final String ConnectGatewayLog = "ConnectGatewaySingleLog";
    public static final String MissingPacketLog = "MissingPacketLog";

    public static final String PingStatisticsLog = "PingStatisticsLog";
    /**
     * Gateway-type tags stored in the gatewayType fields; the ping code in this package always
     * uses GATEWAY_TYPE_SDK.
     */
    public static final String GATEWAY_TYPE_SDK = "sdk";

    public static final String GATEWAY_TYPE_GAME = "game";

    public static class MissingPacket {
        public int type;
        public String gatewayType;
        public String message;
    }

    public static class DistributeLog {
        public long startTime;
        public long endTime;
        public int traceId;

        public int associatedId;
        public String service;
        public String error;
        public boolean isRetried;

        public WiringInfo wiringInfo;

        public String gatewayType;
    }

    public static class PingStatisticLog {

        public String host;
        public String port;
        public String ip;
        public float avgTime;
        public float successRate;
        public float socketProportion;
        public int totalCount;
        public String error;
    }

    /**
     * Aggregated counters for one reporting window. Each success is counted by time bucket,
     * service and length bucket, and each failure by time bucket only.
     */
    public static class DistributeStatisticsLog {
        public long startTime;
        public long endTime;
        /**
         * Despite the names these are lists, but they never hold two entries with the same key,
         * because setCount raises an existing entry's count before it adds a new one.
         */
        public List<SuccessInfo> successInfoMap = new ArrayList<>();
        public List<FailInfo> failInfoMap = new ArrayList<>();

        public int dirtyDataCount;

        public float failAvgTime;
        public float avgTime;
        public float successRate;
        public float successRateWithoutRetry;

        public int totalCount;
        public int totalCountWithoutRetry;

        public WiringInfo wiringInfo;

        public String gatewayType;

        /**
         * time is a duration in milliseconds and becomes a bucket's lower bound in seconds.
         * msgLength and service are used only for successes, so failures are counted by duration
         * alone.
         */
        public void setInfoMap(boolean isSuccess, long time, int msgLength, String service) {
            setInfo(isSuccess, getTime(time), msgLength, service);
        }

        // Buckets in seconds: [0, 1), [1, 3), [3, 7), [7, 20), [20, 60), [60, 300), [300, inf)
        private int getTime(long time) {
            // A zero or negative duration gets its own bucket key of -1 and is not folded into the
            // first bucket.
            if (time <= 0) {
                return -1;
            }

            // Returns the lower bound of the first bucket whose upper bound exceeds time. For
            // example, 2500 ms fails 2500 < 1000 at i=1 and passes 2500 < 3000 at i=2, giving
            // limit[1] = 1.
            int[] limit = {0, 1, 3, 7, 20, 60, 300};
            // Durations of 300000 ms or more never break out of the loop and keep this value of
            // 300.
            int index = limit[6];
            for (int i = 1; i < 7; i++) {
                if (time < limit[i] * 1000) {
                    index = limit[i - 1];
                    break;
                }
            }
            return index;
        }

        //[0, 100B), [100B, 500B), [500B, 1000B), [1000B, 2000B), [2000B, 10000B), [10000B, inf)
        private int getLength(int length) {

            // A zero or negative length becomes the key -1, the same convention getTime uses.
            if (length <= 0) {
                return -1;
            }
            // The loop picks an index, but the method returns that bucket's lower bound in bytes.
            // For example, 750 fails at 100 and 500, passes 750 < 1000 at i=3, so index is 2 and
            // the result is 500. Lengths of 10000 or more keep index 5 and return 10000.
            int index = 5;
            int[] limit = {0, 100, 500, 1000, 2000, 10000};
            for (int i = 1; i < 6; i++) {
                if (length < limit[i]) {
                    index = i - 1;
                    break;
                }
            }

            return limit[index];

        }

        private void setInfo(boolean isSuccess, int time, int length, String service) {
            if (isSuccess) {
                setCount(time, length, service);
            } else {
                setCount(time);
            }
        }

        private void setCount(int time) {
            // Locking on this makes the search and the increment or append a single step, so two
            // concurrent calls for the same bucket cannot both append an entry or lose a count.
            synchronized (this) {
                for (FailInfo entry : failInfoMap) {
                    boolean hasTime = entry.time == time;
                    if (hasTime) {
                        entry.count += 1;
                        return;
                    }
                }
                failInfoMap.add(new FailInfo(time, 1));
            }
        }

        private void setCount(int time, int length, String service) {
            synchronized (this) {
                int bytesLengthIndex = getLength(length);
                for (SuccessInfo  entry: successInfoMap) {
                    boolean hasTime = entry.time == time;
                    // The && means the service string is compared only for entries whose time
                    // bucket already matches.
                    boolean hasService = hasTime && entry.network.equals(service);
                    boolean hasLength = entry.length == bytesLengthIndex;
                    if (hasLength && hasTime && hasService) {
                        entry.count += 1;
                        return;
                    }
                }

                // No entry matched all three keys, so this becomes the first count for that
                // combination. length stores the byte lower bound from getLength.
                successInfoMap.add(new SuccessInfo(time, service, bytesLengthIndex, 1));
            }
        }

    }


    public static class PingLog {
        public String gatewayType;
        public String nativePingStartTime;
        public long nativePingEndTime;
        public boolean nativePingIsSuccess;
        public int nativePingTTL;
        public int nativePingTimeout;
        public String nativePingErrMsg;
        public int javaPingTimeout;
        public long javaPingStartTime;
        public long javaPingEndTime;
        public boolean javaPingIsSuccess;
        public int javaPingTTL;
        public String javaPingErrMsg;
        public long startTime;
        public long endTime;
        public long configPingTimeout;
        public String pingHost;
        public String pingPort;
        public boolean dnsIsSuccess;
        public long pingDnsStartTime;
        public long pingDnsEndTime;
        public String pingDNSIp;
    }

    public static class ConnectGateway {
        public WiringInfo wiringInfo;
        public long startTime;
        public long endTime;
        public int traceId;

        public UserNetworkInfo netInfo;
        public String error;
        public boolean isSuccess;
        public String stage;
        public int regionId;
        public int type;
        public String gatewayType;

    }

    /**
     * time and length hold the bucket lower bounds made by getTime and getLength, not raw values,
     * and network holds the service name passed to setInfoMap.
     */
    public static class SuccessInfo {
        public SuccessInfo(int time, String network, int length, int count) {
            this.time = time;
            this.network = network;
            this.length = length;
            this.count = count;
        }

        public int time;
        public int length;
        public String network;

        public int count;

    }

    public static class FailInfo {
        public FailInfo(int time, int count) {
            this.time = time;
            this.count = count;
        }

        public int time;
        public int count;
    }


    /**
     * Returns false for a null request. Otherwise it is a case-sensitive substring test, so a
     * servicePath containing "healthcheck" or an httpPath such as "/v1/ping" counts as a health
     * check.
     */
    public static boolean isHealthCheck(IBaseGatewayService.GatewayRequestInfo request) {
        if (request == null) {
            return false;
        }

        boolean isHealthCheck = false;
        if (request.servicePath.contains("healthcheck") || request.httpPath.contains("ping")) {
            isHealthCheck = true;
        }

        return isHealthCheck;

    }
}
