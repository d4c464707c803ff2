/*
 * Stand-in for the native methods of com.dc.ee.mtaihang.TaiHangLog (library "mtaihang", which
 * can't be had): a Robolectric shadow that writes the log files in Java. init makes the log
 * directory and keeps it; each line goes to "<dir>/<module>-yyyy_MM_dd" (the name FileLogRepository
 * looks for and rotates by size), appended at once, so flush has nothing left to write. As with
 * the library, 0 means success. Use it with instrumentedPackages "com.dc.ee" and this class among
 * the shadows (Robolectric turns the class's System.loadLibrary into a no-op). Between tests the
 * library is made fresh again, as in a new process.
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(className = "com.dc.ee.mtaihang.TaiHangLog", isInAndroidSdk = false)
public class ShadowTaiHangLog {
    private static File logDir;

    @Implementation
    protected static synchronized int nativeLogInit(String dirPath, String flag, long maxSize) {
        File dir = new File(dirPath);
        if (maxSize <= 0 || !(dir.isDirectory() || dir.mkdirs())) {
            return 1;
        }
        logDir = dir;
        return 0;
    }

    @Implementation
    protected static int nativeLog(String moduleName, String txt, int isLn) {
        return nativeLog(moduleName, txt.getBytes(StandardCharsets.UTF_8), isLn);
    }

    @Implementation
    protected static synchronized int nativeLog(String moduleName, byte[] data, int isLn) {
        if (logDir == null) {
            return 1;
        }
        String day = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
        try (FileOutputStream out = new FileOutputStream(new File(logDir, moduleName + "-" + day), true)) {
            out.write(data);
            if (isLn != 0) {
                out.write('\n');
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }

    @Implementation
    protected static int nativeLogFlush() {
        return logDir == null ? 1 : 0;
    }

    @Resetter
    public static synchronized void reset() throws ReflectiveOperationException {
        logDir = null;
        Class<?> log = Class.forName("com.dc.ee.mtaihang.TaiHangLog");
        java.lang.reflect.Field ok = log.getDeclaredField("initNativeLibOk");
        ok.setAccessible(true);
        ok.setBoolean(log.getMethod("getInstance").invoke(null), false);
    }
}
