/*
 * Watches the device's network and tells the registered listeners about changes.
 */
package com.dc.angry.abstraction.gateway.beeper;

public interface INetworkStatusDetector {
    void startMonitor();

    void registerSystemNetworkListener(ISystemNetworkChangeListener listener);

    void unregisterSystemNetworkListener(ISystemNetworkChangeListener listener);
}
