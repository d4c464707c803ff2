package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Exports a service interface to the game's script under its simple name less the leading I. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EngineApi {
    String description() default "";

    /** "feature|&lt;id&gt;|&lt;bestPractice&gt;" */
    String feature() default "";

    String category() default "";

    boolean genLink() default false;
}
