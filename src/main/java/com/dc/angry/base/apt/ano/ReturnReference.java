package com.dc.angry.base.apt.ano;

import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;

/**
 * The type of a method's result is taken from one of its arguments: {@link #value()} is the index of
 * that argument, which holds a class, a service name of {@link ExternalApiMapper} or a class name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReturnReference {
    String value() default "";

    class Helper {
        public static Type handle(ReturnReference annotation, Object[] params) {
            Object param = params[Integer.parseInt(annotation.value())];
            if (param instanceof Type) {
                return (Type) param;
            }
            Class<?> mapped = ExternalApiMapper.get(String.valueOf(param));
            if (mapped != null) {
                return mapped;
            }
            try {
                return Class.forName(String.valueOf(param));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no type for " + param, e);
            }
        }
    }
}
