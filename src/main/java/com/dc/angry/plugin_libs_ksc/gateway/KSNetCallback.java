/*
 * Outcome of an IKSNetClient post: the signs JSON on success, or a code and reason.
 */
package com.dc.angry.plugin_libs_ksc.gateway;

public interface KSNetCallback {
    void onSuccess(String data);

    void onFailure(int code, String reason);
}
