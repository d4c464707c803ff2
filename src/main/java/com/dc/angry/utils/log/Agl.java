/*
 * The SDK's static logging facade. Every call goes to one ConsoleLog, whose debug mode follows the
 * app's debuggable flag: nothing is printed for a release build.
 */
package com.dc.angry.utils.log;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.api.ILogger;

public class Agl {

    private static final ILogger sLogger = new ConsoleLog();
    private static volatile boolean sModeSet = false;

    private static ILogger logger() {
        if (!sModeSet) {
            try {
                sLogger.toggleDebugMode(AppUtils.isAppDebug());
                sModeSet = true;
            } catch (Throwable ignored) {
                // no application yet; asked again on the next call
            }
        }
        return sLogger;
    }

    public static boolean isDebugMode() {
        return logger().isDebugMode();
    }

    public static void d(String msg, Object... args) {
        logger().d(msg, args);
    }

    public static void d(Func0<Tuple2<String, Object[]>> arg) {
        logger().d(arg);
    }

    public static void e(String msg, Object... args) {
        logger().e(msg, args);
    }

    public static void e(Func0<Tuple2<String, Object[]>> arg) {
        logger().e(arg);
    }

    public static void i(String msg, Object... args) {
        logger().i(msg, args);
    }

    public static void w(String msg, Object... args) {
        logger().w(msg, args);
    }

    public static void lm(String msg, Object... args) {
        logger().lm(msg, args);
    }
}
