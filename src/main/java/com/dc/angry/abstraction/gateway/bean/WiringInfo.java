/*
 * The wiring a gateway log is about: host, port, protocol and, for connects, how long it took (ms).
 */
package com.dc.angry.abstraction.gateway.bean;

public class WiringInfo {
    private String host;
    private String port;
    private long consumeTime;
    private ProtocolType protocolType;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }
}
