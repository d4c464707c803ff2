/*
 * Payload of the "https_router_failed" event: the outcome of probing each configured HTTPS host.
 */
package com.dc.angry.abstraction.gateway.bean;

import java.util.List;

public class HttpsRouterFailedData {
    public final List<HttpsInfo> https_info;

    public HttpsRouterFailedData(List<HttpsInfo> https_info) {
        this.https_info = https_info;
    }

    public static class HttpsInfo {
        public String network_type;
        public String url;
        public String port;
        public String dns_resolve_ip;
        public String des;
        public String class_type;
        public int code;
    }
}
