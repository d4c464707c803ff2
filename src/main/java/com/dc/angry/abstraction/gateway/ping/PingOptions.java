/*
 * Settings of a native ping: how long to wait (ms) and the time to live.
 */
package com.dc.angry.abstraction.gateway.ping;

public class PingOptions {
    private final int timeoutMillis;
    private final int timeToLive;

    public PingOptions(int timeoutMillis, int timeToLive) {
        this.timeoutMillis = timeoutMillis;
        this.timeToLive = timeToLive;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getTimeToLive() {
        return timeToLive;
    }
}
