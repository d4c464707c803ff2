/*
 * Sends a gateway statistics record as an "android_net" event of the given name; the record is
 * turned into a JSON object first (a record that is not an object goes under "data").
 */
package com.dc.angry.abstraction.gateway.util

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger

fun angryLogEvent(eventName: String, data: Any) {
    val json = JSON.toJSON(data)
    val payload = if (json is JSONObject) json else JSONObject().apply { put("data", json) }
    AKLogger.event("android_net", eventName, payload)
}
