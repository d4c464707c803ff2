/*
 * Holds the SDK's module configuration text for SecureConfigManager; SDK clears _rel_text again
 * once the application is created. Wraps the native validation library "ksc", loaded only inside
 * init, whose native part fills _rel_text. log and flip are the library's own: flip protects or
 * opens a KSNetMeta's bytes for the chacha20 network path and sets its state (0 is success).
 */
package com.dc.angry.plugin_libs_ksc;

import android.content.Context;

public class KSecureValidation {

    private static final KSecureValidation INSTANCE = new KSecureValidation();

    /**
     * The module configuration text, or null before init and after the application is created.
     */
    public String _rel_text;

    private KSecureValidation() {
    }

    public static KSecureValidation GET() {
        return INSTANCE;
    }

    private native void nativeInit(Context context);

    public void init(Context context) {
        System.loadLibrary("ksc");
        nativeInit(context);
    }

    public native void log(byte[] data);

    public native void flip(KSNetMeta meta);
}
