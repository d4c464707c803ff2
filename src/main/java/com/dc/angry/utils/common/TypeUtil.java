/*
 * Builds generic types at run time for JSON parsing, such as List<SplashElement>.
 */
package com.dc.angry.utils.common;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Type;

public class TypeUtil {

    public static Type createPType(Class<?> raw, Type... args) {
        return new ParameterizedTypeImpl(args, null, raw);
    }
}
