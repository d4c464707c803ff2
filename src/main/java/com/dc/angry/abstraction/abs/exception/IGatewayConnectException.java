/*
 * Marks an exception as a failure to connect to the gateway, so callers can tell it apart with
 * instanceof.
 */
package com.dc.angry.abstraction.abs.exception;

public interface IGatewayConnectException {
}
