/*
 * Holds one protocol's gateway wiring, bound from JSON with fastjson: the protocol name, the port,
 * the configured hosts and a separate list of local host beans. Host lists are cleaned only when
 * read, because the getters call the strip methods before copying. Stripping happens only when the
 * protocol string equals the HTTPS or DCDN enum name. Remote hosts are rewritten once into a new
 * list and marked done, while the local host beans are edited in place on every call.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GatewayProtocolWiringData {

    @JSONField(name = "Protocol", alternateNames = "protocol")
    private String protocol;

    @JSONField(name = "Port", alternateNames = "port")
    private String port;

    @JSONField(name = "Host", alternateNames = "host")
    private List<String> hosts;

    private List<NetConfig.HostAndPortBean> localHosts;

    /**
     * Set to true once stripUrlSchema has rewritten hosts; setHosts clears it so a newly set list
     * is stripped again on the next read.
     */
    private boolean stripHostSchema;

    private boolean localConfig = false;

    /**
     * 从网关配置的接口IP列表，会自动去掉域名的HTTPS://，HTTP://前缀。
     */
    public List<String> getHosts() {
        stripUrlSchema();
        // Returns a fresh list, so callers cannot change the stored hosts; a null list yields an
        // empty one.
        return new ArrayList<>(hosts != null ? hosts : Collections.emptyList());
    }

    public List<NetConfig.HostAndPortBean> getLocalHosts() {
        // There is no done-flag for local hosts, so every read strips each bean again; the
        // returned list is new but holds the same bean objects.
        stripLocalUrlSchema();
        return new ArrayList<>(localHosts != null ? localHosts : Collections.emptyList());
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }

    public void resetLocalHosts(List<NetConfig.HostAndPortBean> hosts) {
        if (hosts == null) {
            this.localHosts = new ArrayList<>();
        } else {
            // The caller's list is copied, so later edits to that list don't reach this object;
            // the beans themselves are shared, and their host fields are rewritten right after.
            this.localHosts = new ArrayList<>(hosts);
            stripLocalUrlSchema();
        }
    }

    public void setHosts(List<String> hosts) {
        this.stripHostSchema = false;
        this.hosts = hosts;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void stripLocalUrlSchema() {
        if (localHosts == null) {
            return;
        }
        // The protocol is compared as an exact, case-sensitive string against the enum names, so
        // any other spelling skips stripping.
        if (ProtocolType.HTTPS.name().equals(getProtocol()) || ProtocolType.DCDN.name().equals(getProtocol())) {
            synchronized (this) {
                for (NetConfig.HostAndPortBean item : localHosts) {
                    item.host = GatewayAuxiliaryFunction.INSTANCE.stripHostSchema(item.host);
                }
            }
        }
    }

    public void stripUrlSchema() {
        if (stripHostSchema || hosts == null) {
            return;
        }
        if (ProtocolType.HTTPS.name().equals(getProtocol()) || ProtocolType.DCDN.name().equals(getProtocol())) {
            synchronized (this) {
                List<String> hostList = new ArrayList<>();
                for (String item : hosts) {
                    hostList.add(GatewayAuxiliaryFunction.INSTANCE.stripHostSchema(item));
                }
                // The list is replaced rather than edited, so a list handed to setHosts keeps its
                // original entries. For other protocols the flag stays false and the check repeats
                // on each read.
                hosts = hostList;
                stripHostSchema = true;
            }
        }
    }
}
