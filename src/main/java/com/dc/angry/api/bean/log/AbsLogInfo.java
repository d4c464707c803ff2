package com.dc.angry.api.bean.log;

/** Base of the records that the log machines store and send. */
public abstract class AbsLogInfo {
}
