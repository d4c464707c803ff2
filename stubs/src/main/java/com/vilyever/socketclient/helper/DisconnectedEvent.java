/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.helper.DisconnectedEvent:
 * why a connection ended, with the underlying error when there is one.
 */
package com.vilyever.socketclient.helper;

public class DisconnectedEvent {
    private final String reason;
    private final Throwable cause;

    public DisconnectedEvent(String reason, Throwable cause) {
        this.reason = reason;
        this.cause = cause;
    }

    public String getReason() {
        return reason;
    }

    public Throwable getCause() {
        return cause;
    }
}
