/*
 * Holds the SDK's module configuration text for SecureConfigManager. init reads it from the
 * plain JSON asset sdk_config.json; SDK clears _rel_text again once the application is created.
 * The native validation library behind log and flip is not available: log records nothing, and
 * flip refuses (state 1), so the chacha20-protected network path fails instead of sending
 * unprotected bytes.
 */
package com.dc.angry.plugin_libs_ksc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class KSecureValidation {

    private static final String CONFIG_ASSET = "sdk_config.json";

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

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            _rel_text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("config asset " + CONFIG_ASSET + " not readable", e);
        }
    }

    public void log(byte[] data) {
    }

    public void flip(KSNetMeta meta) {
        meta.state = 1;
    }
}
