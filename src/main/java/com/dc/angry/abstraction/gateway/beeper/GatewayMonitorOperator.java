/*
 * Keeps a set of gateway network-change listeners and passes connected and disconnected events to
 * each of them. Delivery goes through UIHandler.runOnSubThread after a sleep(100), and it iterates
 * a copy of the set taken under the object's lock. As a result, add and remove can run during
 * delivery without disturbing the loop. A listener that throws has its stack trace printed and
 * does not stop the rest.
 */
package com.dc.angry.abstraction.gateway.beeper;

import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;

public class GatewayMonitorOperator {

    private final Set<IGatewayNetworkChangeListener> mGatewayMonitorSet = new HashSet<>();

    private boolean filterRule(IGatewayNetworkChangeListener item) {
        return true;
    }

    /**
     * The copy is made under the same lock as add and remove, so iteration never sees the set
     * change underneath it.
     */
    private Set<IGatewayNetworkChangeListener> getUnModifyMonitorSet() {
        synchronized (this) {
            return new HashSet<>(mGatewayMonitorSet);
        }
    }

    public void add(IGatewayNetworkChangeListener listener) {
        synchronized (this) {
            this.mGatewayMonitorSet.add(listener);
        }
    }

    public void connected() {
        UIHandler.INSTANCE.runOnSubThread(() -> {
            UIHandler.INSTANCE.sleep(100);

            // The copy is taken after the sleep, so a listener added during the pause still
            // receives this event.
            Set<IGatewayNetworkChangeListener> unModifyMonitorSet = getUnModifyMonitorSet();
            for (IGatewayNetworkChangeListener item : unModifyMonitorSet) {
                if (filterRule(item)) {
                    try {
                        item.onConnected();
                    } catch (Exception e) {
                        // Only Exception is caught; an Error thrown by a listener ends the loop
                        // for the remaining listeners.
                        e.printStackTrace();
                    }
                }
            }
        });
        Agl.d("[GatewayMonitor] %s", " connected");
    }

    public void disConnected(Throwable throwable) {
        // Works like connected, passing the same throwable to every listener's onDisconnected.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            UIHandler.INSTANCE.sleep(100);

            Set<IGatewayNetworkChangeListener> unModifyMonitorSet = getUnModifyMonitorSet();
            for (IGatewayNetworkChangeListener item : unModifyMonitorSet) {
                if (filterRule(item)) {
                    try {
                        item.onDisconnected(throwable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Agl.d("[GatewayMonitor] %s", "disConnected");
    }

    public void remove(IGatewayNetworkChangeListener listener) {
        synchronized (this) {
            this.mGatewayMonitorSet.remove(listener);
        }
    }

    public void socketConnected() {
    }
}
