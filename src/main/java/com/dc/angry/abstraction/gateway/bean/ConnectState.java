/*
 * Connection state of a TCP transmitter.
 */
package com.dc.angry.abstraction.gateway.bean;

public enum ConnectState {
    IDLE, CONNECTING, CONNECTED, DISCONNECT
}
