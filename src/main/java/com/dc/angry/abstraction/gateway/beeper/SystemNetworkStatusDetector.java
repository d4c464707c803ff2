/*
 * A single broadcast receiver that watches the system connectivity-change broadcast and relays it
 * to registered listeners. startMonitor ties it to the host lifecycle through IAndroidService: on
 * create it registers this receiver on the current activity, and on destroy it unregisters it. The
 * service is looked up lazily on first use. The listener set is a plain HashSet with no locking.
 */
package com.dc.angry.abstraction.gateway.beeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class SystemNetworkStatusDetector extends BroadcastReceiver implements INetworkStatusDetector {

    /**
     * Built eagerly, and the constructor is private, so getInstant always returns this one object.
     */
    private static final INetworkStatusDetector sNetworkStatusDetector = new SystemNetworkStatusDetector();

    private IAndroidService mAndroidService;
    private final Set<ISystemNetworkChangeListener> mNetworkListeners = new HashSet<>();

    private SystemNetworkStatusDetector() {

    }

    private IAndroidService getAndroidService() {
        if (mAndroidService == null) {
            // Cached after the first lookup; a null result is looked up again on the next call.
            mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        }
        return mAndroidService;
    }

    public static INetworkStatusDetector getInstant() {
        return sNetworkStatusDetector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Matches the same action string that startMonitor adds to the IntentFilter.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (NetworkUtils.isConnected()) {
                // Listeners are iterated directly, so they must not register or unregister from
                // inside a callback, or the HashSet is changed mid-loop.
                for (ISystemNetworkChangeListener item : mNetworkListeners) {
                    item.onSystemNetworkConnected();
                }
            } else {
                for (ISystemNetworkChangeListener item : mNetworkListeners) {
                    item.onSystemNetworkDisconnect();
                }
            }
        }
    }

    @Override
    public void registerSystemNetworkListener(ISystemNetworkChangeListener listener) {
        mNetworkListeners.add(listener);
    }

    @Override
    public void startMonitor() {
        synchronized (this) {
            // Nothing is registered immediately; the receiver is attached only when the onCreate
            // event fires. Calling startMonitor again adds another pair of subscriptions.
            getAndroidService().getLifeCycle().getOnCreate().subscribe((state) -> {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    AppUtils.registerReceiver(getAndroidService().getActivity(), this, intentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            getAndroidService().getLifeCycle().getOnDestroy().subscribe(() -> {
                try {
                    // Android throws if this receiver is not registered on that activity; the
                    // exception is printed and swallowed so the destroy callback finishes.
                    getAndroidService().getActivity().unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void unregisterSystemNetworkListener(ISystemNetworkChangeListener listener) {
        mNetworkListeners.remove(listener);
    }
}
