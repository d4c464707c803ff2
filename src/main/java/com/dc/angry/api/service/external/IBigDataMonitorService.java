package com.dc.angry.api.service.external;

import java.util.Map;

public interface IBigDataMonitorService {
    /** Sends one custom big-data record tagged msgTag with the given extra values. */
    void doMonitor(String msgTag, Map<String, ?> extra);
}
