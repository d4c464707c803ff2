/*
 * A log context names the log type its entries are reported under.
 */
package com.dc.angry.abstraction.impl.log.bean;

public interface ILogContext {
    String getLogType();
}
