/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, kept with
 * the availability stand-in (Play services do not run here): the two result codes that stand-in
 * answers, with the real values.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
