/*
 * Reports one monitoring event, named by label and event id, with fastjson data.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;

public interface IDcMonitor {
    void doMonitor(String label, String eventId, JSONObject data);
}
