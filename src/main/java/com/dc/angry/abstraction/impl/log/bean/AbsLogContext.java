/*
 * Base of the log contexts: holds the error text and trace id of one log entry. asLog writes the
 * context's properties (its subclass's included) and the given message as one JSON object text.
 */
package com.dc.angry.abstraction.impl.log.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class AbsLogContext {
    private String error;
    private String traceId;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String asLog(String msg) {
        JSONObject log = (JSONObject) JSON.toJSON(this);
        log.put("msg", msg);
        return log.toJSONString();
    }
}
