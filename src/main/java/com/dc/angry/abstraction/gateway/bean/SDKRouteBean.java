/*
 * Payload of the "sdk_route" events of one route fetch: its trace id, the step (START, PROCESS,
 * END), the protocol tried and the outcome (1 success, 0 failure).
 */
package com.dc.angry.abstraction.gateway.bean;

public class SDKRouteBean {
    public int traceId;
    public String process;
    public String protocol;
    public int state;
}
