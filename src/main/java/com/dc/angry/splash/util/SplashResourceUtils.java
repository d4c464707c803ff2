package com.dc.angry.splash.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dc.angry.splash.entities.SplashElement;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.EncryptUtils;

import java.io.File;
import java.util.Locale;

public class SplashResourceUtils {

    static public int getResourceId(SplashElement element, Activity activity) {
        if (TextUtils.isEmpty(element.getResource_name())) {
            return 0;
        }

        if (isRemoteResource(element)) {
            return 0;
        }

        String stripped = element.getResource_name();
        int index = stripped.lastIndexOf(".");
        // 去掉扩展名，没有扩展名时保留原名
        if (index >= 0) {
            // Example: splash_bg.mp4 becomes splash_bg.
            stripped = stripped.substring(0, index);
        }

        // getIdentifier returns 0 when no raw resource has that name, the same 0 returned above
        // for empty or remote names, so callers cannot tell these cases apart.
        return activity.getResources().getIdentifier(stripped, "raw", activity.getPackageName());
    }

    static public Uri getCachedUri(SplashElement element) {
        if (!isRemoteResource(element)) {
            return null;
        }

        // Hashes the full URL exactly as ConfigDownloadAwait does; any change on either side makes
        // cached files unfindable.
        String resourceNameEncode = EncryptUtils.encryptMD5ToString(element.getResource_name());

        File file = new File(CachePathUtils.getCacheDirPath("DCSplashResource", true), resourceNameEncode);
        if (!file.exists()) {
            return null;
        }

        return Uri.fromFile(file);
    }

    static public Uri getDisplayUri(SplashElement element, Activity activity) {
        if (isRemoteResource(element)) {
            return getCachedUri(element);
        } else {
            int resId = getResourceId(element, activity);

            // The id is not checked here, so an id of 0 still yields a URI ending in /0;
            // isResourceAvailable is the method that rejects that case.
            Uri uri = Uri.parse(String.format(
                    Locale.US,
                    "android.resource://%s/%d",
                    activity.getPackageName(),
                    resId)
            );
            return uri;
        }
    }

    static public boolean isRemoteResource(SplashElement element) {
        String resourceName = element.getResource_name();
        return !TextUtils.isEmpty(resourceName) && (resourceName.startsWith("http://") ||
                resourceName.startsWith("https://"));
    }

    public static boolean isResourceAvailable(SplashElement element, Activity activity) {
        if (TextUtils.isEmpty(element.getResource_name())) {
            return false;
        }

        if (isRemoteResource(element)) {
            return getCachedUri(element) != null;
        } else {
            int resId = getResourceId(element, activity);
            return resId != 0;
        }
    }
}
