/*
 * Run-time permission checks and requests. A request is built with permission(...), given a
 * callback and started with request(). Permissions already granted answer at once; otherwise the
 * game's activity (IAndroidService) asks the system, and the answer comes back through that
 * activity's onRequestPermissionsResult, which SDK hands on to IAndroidService's lifecycle event.
 */
package com.dc.angry.utils.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    // Request codes stay below 0x10000, as the platform requires.
    private static final AtomicInteger sNextCode = new AtomicInteger();

    private final String[] mPermissions;
    private SimpleCallback mCallback;

    private PermissionUtils(String[] permissions) {
        mPermissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (Utils.getApp().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(List<String> permissions) {
        return isGranted(permissions.toArray(new String[0]));
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Without a game activity to ask from, the request is denied. The answer counts as granted
     * only when every permission asked for was granted.
     */
    public void request() {
        if (isGranted(mPermissions)) {
            mCallback.onGranted();
            return;
        }
        IAndroidService androidService = ServiceFinderProxy.findService(IAndroidService.class);
        Activity activity = androidService == null ? null : androidService.getActivity();
        if (activity == null) {
            mCallback.onDenied();
            return;
        }
        int code = 0x5D00 + (sNextCode.getAndIncrement() & 0xFF);
        AtomicBoolean answered = new AtomicBoolean();
        // The event keeps every subscriber, so each one answers its own request code once.
        androidService.getLifeCycle().getOnRequestPermissionsResult().subscribe(result -> {
            if (result.getItem1() != code || answered.getAndSet(true)) {
                return;
            }
            boolean granted = result.getItem3().length == mPermissions.length;
            for (int grant : result.getItem3()) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                mCallback.onGranted();
            } else {
                mCallback.onDenied();
            }
        });
        activity.requestPermissions(mPermissions, code);
    }
}
