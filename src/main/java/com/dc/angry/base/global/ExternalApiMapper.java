/*
 * Keeps one static registry from a name to a class: map adds or replaces an entry, get reads one
 * by name, and isExternalService asks whether a class is among the registered values, which scans
 * every entry.
 */
package com.dc.angry.base.global;

import java.util.HashMap;
import java.util.Map;

public class ExternalApiMapper {
    private static final Map<String, Class<?>> engineApiExports = new HashMap<>();

    public static Class<?> get(String name) {
        return engineApiExports.get(name);
    }

    public static boolean isExternalService(Class<?> cls) {
        return engineApiExports.containsValue(cls);
    }

    public static boolean isInternalType(Object instance) {
        try {
            Class<?>[] interfaces = instance.getClass().getInterfaces();
            // Every directly declared interface is checked; a null instance throws, lands in the
            // empty catch and is treated as internal, as is a class with no interfaces.
            for (Class<?> itf : interfaces) {
                if (isExternalService(itf)) {
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public static void map(String simpleName, Class<?> cls) {
        engineApiExports.put(simpleName, cls);
    }
}
