/*
 * Thrown by a log strategy when sending a log failed, so that the task falls back to dumping it.
 */
package com.dc.angry.abstraction.impl.log.exception;

public class StrategyException extends RuntimeException {
    public StrategyException(String message) {
        super(message);
    }
}
