/*
 * Stand-in (a Robolectric shadow) for the native library "dcconf" (libdcconf.so, which can't be
 * had) behind com.dc.ee.dcconf.DcConf. It decodes nothing: the library is not loaded, and every
 * getConf refuses with an error text and leaves the result empty, so an encrypted config fails in
 * DcConfDecoder with "config failed". The plain JSON config asset needs no decoding.
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.dc.ee.dcconf.DcConf", isInAndroidSdk = false)
public class ShadowDcConf {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long newDcConf(byte[] index) {
        return 0;
    }

    @Implementation
    protected static String getConf(long nativeObj, byte[][] result, byte[] part1, byte[] part2) {
        return "dcconf is not available here: the encrypted config is not decoded";
    }

    @Implementation
    protected static void deleteDcConf(long nativeObj) {
    }
}
