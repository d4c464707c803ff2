/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailabilityLight
 * (Play services do not run here). Availability comes from the system property
 * "gms.available": present unless it is set to "false".
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return "false".equals(System.getProperty("gms.available"))
                ? 1 : ConnectionResult.SUCCESS; // 1: any code but SUCCESS means missing
    }
}
