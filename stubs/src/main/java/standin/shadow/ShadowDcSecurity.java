/*
 * Stand-in for the native methods of com.dc.ee.dcsecurity.DcSecurity (library "dcsec", which
 * can't be had): a Robolectric shadow that keeps a DcSecEngine per native handle. As with the
 * library, every call answers an error text, "" meaning success, and fills the one-slot arrays.
 * Use it with instrumentedPackages "com.dc.ee" and this class among the shadows.
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.dc.ee.dcsecurity.DcSecurity", isInAndroidSdk = false)
public class ShadowDcSecurity {
    private static final Map<Long, DcSecEngine> ENGINES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    @Implementation
    protected static void __staticInitializer__() {
        // the real class loads libdcsec here
    }

    @Implementation
    protected static long newDcSecurity() {
        try {
            long handle = NEXT_HANDLE.getAndIncrement();
            ENGINES.put(handle, new DcSecEngine());
            return handle;
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected static void deleteDcSecurity(long nativeObj) {
        ENGINES.remove(nativeObj);
    }

    @Implementation
    protected static String getSelfPublicKey(long nativeObj, String[] result) {
        DcSecEngine engine = ENGINES.get(nativeObj);
        if (engine == null) {
            return "no security object for handle " + nativeObj;
        }
        result[0] = engine.publicKeyPem();
        return "";
    }

    @Implementation
    protected static String putRemotePublicKey(long nativeObj, String pemPublicKeyWithBoundary) {
        DcSecEngine engine = ENGINES.get(nativeObj);
        if (engine == null) {
            return "no security object for handle " + nativeObj;
        }
        try {
            engine.putRemotePublicKey(pemPublicKeyWithBoundary);
            return "";
        } catch (Exception e) {
            return "put remote public key failed: " + e;
        }
    }

    @Implementation
    protected static String encrypt(long nativeObj, byte[][] result, byte[] input) {
        DcSecEngine engine = ENGINES.get(nativeObj);
        if (engine == null) {
            return "no security object for handle " + nativeObj;
        }
        try {
            result[0] = engine.encrypt(input);
            return "";
        } catch (Exception e) {
            return "encrypt failed: " + e;
        }
    }

    @Implementation
    protected static String decrypt(long nativeObj, byte[][] result, byte[] cryptOutput) {
        DcSecEngine engine = ENGINES.get(nativeObj);
        if (engine == null) {
            return "no security object for handle " + nativeObj;
        }
        try {
            result[0] = engine.decrypt(cryptOutput);
            return "";
        } catch (Exception e) {
            return "decrypt failed: " + e;
        }
    }
}
