/*
 * Stand-in for the native methods of com.dc.angry.plugin_libs_ksc.KSecureValidation (the KSC
 * validation library "ksc", which can't be had): a Robolectric shadow. nativeInit reads the module
 * config from the plain JSON asset sdk_config.json into _rel_text; log records nothing; flip
 * refuses (state 1), so the chacha20-protected network path fails instead of sending unprotected
 * bytes. Use it with this class among the shadows: Robolectric then instruments KSecureValidation
 * and turns its System.loadLibrary into a no-op.
 */
package standin.shadow;

import android.content.Context;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Implements(className = "com.dc.angry.plugin_libs_ksc.KSecureValidation", isInAndroidSdk = false)
public class ShadowKSecureValidation {
    private static final String CONFIG_ASSET = "sdk_config.json";

    @RealObject
    private Object real;

    @Implementation
    protected void nativeInit(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            real.getClass().getField("_rel_text").set(real, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("config asset " + CONFIG_ASSET + " not readable", e);
        }
    }

    @Implementation
    protected void log(byte[] data) {
    }

    @Implementation
    protected void flip(@ClassName("com.dc.angry.plugin_libs_ksc.KSNetMeta") Object meta) {
        try {
            meta.getClass().getField("state").setInt(meta, 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
