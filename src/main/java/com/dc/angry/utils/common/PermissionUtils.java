/*
 * Run-time permission checks and requests. A request is built with permission(...), given a
 * callback and started with request(); utilcode shows the system dialog.
 */
package com.dc.angry.utils.common;

import java.util.List;

public class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final com.blankj.utilcode.util.PermissionUtils mRequest;

    private PermissionUtils(com.blankj.utilcode.util.PermissionUtils request) {
        mRequest = request;
    }

    public static boolean isGranted(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.isGranted(permissions);
    }

    public static boolean isGranted(List<String> permissions) {
        return isGranted(permissions.toArray(new String[0]));
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(com.blankj.utilcode.util.PermissionUtils.permission(permissions));
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mRequest.callback(new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
        return this;
    }

    public void request() {
        mRequest.request();
    }
}
