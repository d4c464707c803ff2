/*
 * Collects timing and text-length figures for one translation attempt and, on failure, sends them
 * with the throwable's stack and message as a single analytics event through AKLogger.
 */
package com.dc.angry.plugin_t_translate.log;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.AKLogger;

import java.util.HashMap;
import java.util.Map;

public class TranslateErrorReporter {

    public static final String EVENT_CATEGORY = "googleTranslateError";
    public static final String EVENT_NAME = "translateError";

    public long startTime = 0;
    public long endTime = 0;
    public int textLength = 0;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public void reportError(Throwable throwable) {
        Map<String, String> map = new HashMap<>();
        // The raw time difference is divided by 1000, so a start of 1000 and an end of 3500 give
        // "2.5"; unset fields stay 0 and give "0.0".
        float costTime = (float) (endTime - startTime) / 1000f;
        map.put("costTime", String.valueOf(costTime));
        map.put("textLength", String.valueOf(textLength));
        map.put("throwableStack", Log.getStackTraceString(throwable));
        map.put("throwableMessage", throwable.getMessage());
        AKLogger.event(EVENT_CATEGORY, EVENT_NAME, JSONObject.parseObject(JSON.toJSONString(map)));
    }

}
