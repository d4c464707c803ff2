/*
 * The ping counters of one host and port within a ping statistics window.
 */
package com.dc.angry.abstraction.gateway.newlog;

import java.util.Collection;
import java.util.LinkedHashSet;

class PingStatisticsLogAuxiliary {
    String host;
    String port;
    String ip;
    int totalCount;
    int successCount;
    int successInSocketCount;
    long successConsumedTime;
    final Collection<String> errorCollections = new LinkedHashSet<>();
}
