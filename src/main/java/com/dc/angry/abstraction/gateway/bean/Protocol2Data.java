/*
 * One region of the "SDKRouteDatas" config: for each protocol the hosts to reach it on.
 */
package com.dc.angry.abstraction.gateway.bean;

import java.util.List;

/**
 * Plain getters and setters with no checks. The lists start null and the port starts at 0 until
 * set, so a region may carry no routes.
 */
public class Protocol2Data {
    private String region;
    private List<RouteListBean> routeList;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<RouteListBean> getRouteList() {
        return routeList;
    }

    public void setRouteList(List<RouteListBean> routeList) {
        this.routeList = routeList;
    }

    /**
     * One protocol of a region with its hosts. Nothing here merges two entries that name the same
     * protocol.
     */
    public static class RouteListBean {
        /**
         * The protocol is kept as free text rather than a ProtocolType, so an unknown name is
         * stored as it is.
         */
        private String protocol;
        private List<HostListBean> hostList;

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public List<HostListBean> getHostList() {
            return hostList;
        }

        public void setHostList(List<HostListBean> hostList) {
            this.hostList = hostList;
        }

        public static class HostListBean {
            /**
             * default_port stays 0 when it is never set.
             */
            private String default_host;
            private int default_port;

            public String getDefault_host() {
                return default_host;
            }

            public void setDefault_host(String default_host) {
                this.default_host = default_host;
            }

            public int getDefault_port() {
                return default_port;
            }

            public void setDefault_port(int default_port) {
                this.default_port = default_port;
            }
        }
    }
}
