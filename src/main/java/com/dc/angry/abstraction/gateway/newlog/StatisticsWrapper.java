/*
 * The counters of one request statistics window of a gateway type and the record it is sent as.
 * packetLog fills that record: the rates and average times come from the counters, and requests
 * still waiting for an answer are counted as dirty data.
 */
package com.dc.angry.abstraction.gateway.newlog;

class StatisticsWrapper {
    final NewDistributeLog.DistributeStatisticsLog statisticsLog = new NewDistributeLog.DistributeStatisticsLog();
    String addressWithPort;
    int totalCount;
    int successCount;
    long successTotalConsumedTime;
    long failureTotalConsumedTime;
    int totalCountWithoutRetry;
    int successCountWithoutRetry;

    StatisticsWrapper(String gatewayType) {
        statisticsLog.gatewayType = gatewayType;
        statisticsLog.startTime = System.currentTimeMillis();
    }

    Object packetLog(int pendingCount) {
        int failCount = totalCount - successCount - pendingCount;
        statisticsLog.endTime = System.currentTimeMillis();
        statisticsLog.dirtyDataCount = pendingCount;
        statisticsLog.totalCount = totalCount;
        statisticsLog.totalCountWithoutRetry = totalCountWithoutRetry;
        statisticsLog.successRate = totalCount > 0 ? (float) successCount / totalCount : 0f;
        statisticsLog.successRateWithoutRetry = totalCountWithoutRetry > 0 ? (float) successCountWithoutRetry / totalCountWithoutRetry : 0f;
        statisticsLog.avgTime = successCount > 0 ? (float) successTotalConsumedTime / successCount : 0f;
        statisticsLog.failAvgTime = failCount > 0 ? (float) failureTotalConsumedTime / failCount : 0f;
        return statisticsLog;
    }
}
