package com.dc.angry.api.service.internal;

import com.dc.angry.api.interfaces.IExitMonitor;

/** The device data only the SDK reads and writes. */
public interface IDeviceInnerService {
    void updateClientIp(String ip);
    String getClientIPAddress();

    boolean careAboutExit();

    void setVirtualRetailId(String id);

    boolean isAgreeProtocol();

    boolean isChineseMainland();

    boolean provideExitUI();

    void registerExitMonitor(IExitMonitor monitor);
}
