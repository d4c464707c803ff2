/*
 * Exception helpers: a call that answers null instead of throwing, and stack texts for logs.
 */
package com.dc.angry.utils.common;

import com.blankj.utilcode.util.ThrowableUtils;
import com.dc.angry.base.arch.func.Func0;

public class ExHandleUtils {

    public static <T> T xNullCall(Func0<T> call) {
        try {
            return call.call();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The full stack trace, causes included.
     */
    public static String exMsg(Throwable e) {
        return ThrowableUtils.getFullStackTrace(e);
    }

    /**
     * The throwable and at most depth frames of its own stack.
     */
    public static String exMsg(Throwable e, int depth) {
        StringBuilder builder = new StringBuilder(String.valueOf(e));
        StackTraceElement[] trace = e.getStackTrace();
        for (int i = 0; i < trace.length && i < depth; i++) {
            builder.append("\n\tat ").append(trace[i]);
        }
        return builder.toString();
    }
}
