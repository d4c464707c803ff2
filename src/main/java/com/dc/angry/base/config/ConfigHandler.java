/*
 * A meta-annotation for annotation types. CLASS retention keeps it in class files but hides it
 * from runtime reflection.
 */
package com.dc.angry.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ConfigHandler {
    String value() default "";
}
