/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (its build plugin wraps every
 * url.openConnection() in instrument). No performance data is collected here: instrument hands
 * the connection back as it is.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
