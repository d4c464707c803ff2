/*
 * Tells an emulator from a device by the system properties emulators set: the qemu kernel flag,
 * and emulator hardware, product or build names.
 */
package com.dc.angry.utils.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dc.angry.base.arch.action.Action1;

import java.lang.reflect.Method;

public class EmulatorCheckUtil {

    private static final String[] EMULATOR_MARKS = {"goldfish", "ranchu", "vbox", "nox", "ttvm", "sdk_gphone", "genymotion"};

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * True on an emulator. The callback, when given, receives the property that gave it away.
     */
    public boolean readSysProperty(Context context, Action1<String> callback) {
        if ("1".equals(getProperty("ro.kernel.qemu"))) {
            if (callback != null) callback.call("ro.kernel.qemu=1");
            return true;
        }
        for (String name : new String[]{"ro.hardware", "ro.product.device", "ro.product.model", "ro.build.flavor", "ro.product.manufacturer"}) {
            String value = getProperty(name).toLowerCase();
            for (String mark : EMULATOR_MARKS) {
                if (value.contains(mark)) {
                    if (callback != null) callback.call(name + "=" + value);
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    private static String getProperty(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
