/*
 * Outcome of pinging one address: reachable or not, the error, the round-trip time (ms), the
 * ping tool's output and the parsed round-trip summary.
 */
package com.dc.angry.abstraction.gateway.ping;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress address;
    public boolean isReachable;
    public String error;
    public float timeTaken;
    public String fullStack;
    public String result;

    public PingResult(InetAddress address) {
        this.address = address;
    }
}
