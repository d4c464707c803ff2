package com.dc.angry.api.service.external;

public interface ISolarEngineMonitorService {
    /** The channel id SolarEngine reports for this install. */
    String getChannelId();
}
