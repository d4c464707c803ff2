package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field that the dispatcher fills with the service of its type and {@link #extra()}. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface FindService {
    String extra() default "";
}
