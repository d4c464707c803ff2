/*
 * The HTTP client KSRemoteKeyReceiver talks to: set up from a config string, then posts bodies to
 * the configured gateway hosts. OkHttpNetClient is the implementation.
 */
package com.dc.angry.plugin_libs_ksc;

import android.util.Pair;

import com.dc.angry.plugin_libs_ksc.gateway.KSNetCallback;

public interface IKSNetClient {

    void init(String config, boolean testMode);

    void post(String path, byte[] data, Pair<String, String>[] headers, KSNetCallback callback);

    String getGameId();

    String getAppKey();

    boolean isGwKeyEmpty();
}
