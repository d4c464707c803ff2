/*
 * Holds the details of one network request for logging. start() stamps the begin time and its
 * formatted form, and end() stores the elapsed milliseconds. Request and response JSON go into one
 * nested object under fixed keys. Every string field starts empty, so a serialized record has no
 * null strings.
 */
package com.dc.angry.api.bean.log;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.utils.common.DateUtil;

/**
 * 记录Native端请求后台(包含长连接)的完整信息
 */
public class NetworkLogInfo extends AbsLogInfo {
    /** 记录请求开始的时间 */
    private String req_time;
    public String req_ip;
    public String req_path;
    public String req_net_type;
    public String req_host;
    public String req_port;
    public String req_compress;
    public String req_crypt;
    public String rsp_compress;
    public String rsp_crypt;
    private final JSONObject net_context;
    public String net_error_stack;
    /** 代表整个请求消耗的时间 */
    public long exhaust_time;
    /** true if success, false if not */
    public boolean isSuccess;

    /** 记录请求任务开始时的时间(设置为transient避免序列化) */
    private transient long startAt;
    /**
     * Stays -1 until setRelateContext is called.
     */
    private int mRelateContext = -1;

    //最长 60KB
    private static final long _60KB = 1024 * 60;

    public NetworkLogInfo() {
        req_time = "";
        req_ip = "";
        req_path = "";
        req_net_type = "";
        req_host = "";
        req_port = "";
        req_compress = "";
        req_crypt = "";
        rsp_compress = "";
        rsp_crypt = "";
        net_error_stack = "";
        exhaust_time = 0L;
        isSuccess = true;
        net_context = new JSONObject();
        startAt = 0L;
        mRelateContext = -1;
    }

    public void end() {
        // Expects start() to have run first. Otherwise startAt is still 0 and the result is the
        // full current epoch millisecond value.
        exhaust_time = System.currentTimeMillis() - startAt;
    }

    public String getNet_context() {
        // Serialized again on every call, so it reflects the latest request and response entries.
        return net_context.toJSONString();
    }

    public int getRelateContext() {
        return mRelateContext;
    }

    public String getReq_time() {
        return req_time;
    }


    public void setNetworkContext(JSONObject jSONObject, boolean req) {
        // Null or oversized input is silently dropped. A later call in the same direction replaces
        // the earlier entry under the same key.
        if (jSONObject == null) return;
        if (jSONObject.toJSONString().length() > _60KB) return;
        if (req)
            net_context.put("request", jSONObject);
        else
            net_context.put("respond", jSONObject);
    }

    public void setRelateContext(int cxt) {
        mRelateContext = cxt;
    }

    public void start() {
        startAt = System.currentTimeMillis();
        // Formats the same instant captured in startAt, with a numeric zone offset, so req_time
        // and exhaust_time share one start point.
        req_time = DateUtil.date(startAt, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

}
