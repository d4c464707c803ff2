/*
 * Time limits (ms) of the checks PingHelper runs before a connect: the socket (java) ping and the
 * native ping.
 */
package com.dc.angry.abstraction.gateway.ping;

public class TimeoutConfig {
    public final int javaPingTimeout;
    public final int nativePingTimeout;

    public TimeoutConfig(int javaPingTimeout, int nativePingTimeout) {
        this.javaPingTimeout = javaPingTimeout;
        this.nativePingTimeout = nativePingTimeout;
    }
}
