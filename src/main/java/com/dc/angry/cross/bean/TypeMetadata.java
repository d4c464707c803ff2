/*
 * Indexes a class's public methods, inherited ones included, by simple name, and looks them up,
 * throwing NoSuchMethodException naming the class and method for unknown names.
 */
package com.dc.angry.cross.bean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TypeMetadata {

    private String typeName;

    private Map<String, Method> methodMap = new HashMap<>();

    TypeMetadata(Class<?> type) {
        this.typeName = type.getCanonicalName();
        Method[] methods = type.getMethods();
        // Overloads share one key, so only the last method of a given name in getMethods order is
        // kept.
        for (Method method : methods) {
            methodMap.put(method.getName(), method);
        }
    }

    public Method getMethod(String name) throws NoSuchMethodException {
        if (!methodMap.containsKey(name)) throw new NoSuchMethodException(typeName + ":" + name);
        return methodMap.get(name);
    }
}
