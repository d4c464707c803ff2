package com.dc.angry.api.service.internal;

public interface ISolarEngineMonitorInnerService {
    /** The SolarEngine id of this install. */
    String getSolarEngineId();
}
