/*
 * Fetches the device's Google advertising ID through Play services, caches it in a static field,
 * and reports whether Play services is available. The lookup blocks, so it refuses to run on the
 * main thread, then falls back from the static client call to an instance client before giving up
 * with an empty string.
 */
package com.dc.angry.plugins.id_google;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class GoogleIDSDK {

    private static String sGoogleId = "";

    public static String getGoogleID(Application app) throws IllegalStateException {
        if (TextUtils.isEmpty(sGoogleId)) {
            // The current thread is compared with the main looper's thread; this check runs only
            // while nothing is cached, so a cached ID is returned on any thread.
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
            } else {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
                    sGoogleId = idInfo.getId();
                    if (!TextUtils.isEmpty(sGoogleId)) {
                        return sGoogleId;
                    }
                } catch (Exception e) {
                }
                return getGoogleID2(app);
            }
        }
        return sGoogleId;
    }

    private static String getGoogleID2(Application app) {
        try {
            AdvertisingIdClient idClient = new AdvertisingIdClient(app);
            idClient.start();
            AdvertisingIdClient.Info idInfo = idClient.getInfo();
            String gpId = idInfo.getId();
            if (!TextUtils.isEmpty(gpId)) {
                sGoogleId = gpId;
                return sGoogleId;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isHaveGoogleService(Application app) {
        int version = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(app);
        return version == ConnectionResult.SUCCESS;
    }

}
