/*
 * The configured hosts of one protocol with their timeouts (ms); each host keeps the region it
 * was configured for.
 */
package com.dc.angry.abstraction.gateway.bean;

import java.util.ArrayList;
import java.util.List;

public class NetConfig {
    public final int request_timeout;
    public final int connect_timeout;
    public List<HostAndPortBean> allHost = new ArrayList<>();

    public NetConfig(int request_timeout, int connect_timeout) {
        this.request_timeout = request_timeout;
        this.connect_timeout = connect_timeout;
    }

    public static class HostAndPortBean {
        public String host;
        public int port;
        public String region;

        public HostAndPortBean(String host, int port, String region) {
            this.host = host;
            this.port = port;
            this.region = region;
        }
    }
}
