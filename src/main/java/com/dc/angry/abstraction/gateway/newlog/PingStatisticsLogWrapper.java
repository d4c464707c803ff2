/*
 * One ping statistics window of a gateway type: the counters per host and port. packetLog turns
 * them into PingStatisticLog records, sent together with the gateway type.
 */
package com.dc.angry.abstraction.gateway.newlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing in this class writes counter or the map. packetLog reads only the map.
 */
class PingStatisticsLogWrapper {
    private final String gatewayType;
    int counter;
    /**
     * Each value holds one host and port's counters. The map keys themselves are not copied into
     * the log.
     */
    final Map<String, PingStatisticsLogAuxiliary> statisticLogCollections = new HashMap<>();

    PingStatisticsLogWrapper(String gatewayType) {
        this.gatewayType = gatewayType;
    }

    Object packetLog() {
        List<NewDistributeLog.PingStatisticLog> logs = new ArrayList<>();
        for (PingStatisticsLogAuxiliary auxiliary : statisticLogCollections.values()) {
            NewDistributeLog.PingStatisticLog log = new NewDistributeLog.PingStatisticLog();
            log.host = auxiliary.host;
            log.port = auxiliary.port;
            log.ip = auxiliary.ip;
            log.totalCount = auxiliary.totalCount;
            // Each ratio checks its divisor first, so with no pings or no successes the value is
            // 0. For example, 10 pings with 8 successes totalling 400 ms, 6 of them over the
            // socket, give successRate 0.8, avgTime 50 and socketProportion 0.75.
            log.successRate = auxiliary.totalCount > 0 ? (float) auxiliary.successCount / auxiliary.totalCount : 0f;
            log.avgTime = auxiliary.successCount > 0 ? (float) auxiliary.successConsumedTime / auxiliary.successCount : 0f;
            log.socketProportion = auxiliary.successCount > 0 ? (float) auxiliary.successInSocketCount / auxiliary.successCount : 0f;
            // Distinct errors are joined one per line, in the order they were first added.
            log.error = String.join("\n", auxiliary.errorCollections);
            logs.add(log);
        }
        // The LinkedHashMap keeps gatewayType ahead of pingStatistics; the order of the logs
        // follows the HashMap and is not fixed.
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("gatewayType", gatewayType);
        packet.put("pingStatistics", logs);
        return packet;
    }
}
