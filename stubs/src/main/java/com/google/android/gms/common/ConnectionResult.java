/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, kept with
 * the availability stand-in (Play services do not run here): the result code that the app checks
 * for, with its real value.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
