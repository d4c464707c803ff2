package com.dc.angry.api.service.external;

public interface IAdjustMonitor {
    /** The Adjust id of this install. */
    String getAdjustId();
}
