/*
 * Marks a type with names, a package and optional tips, views, page ids and models. SOURCE
 * retention keeps it out of class files, so only compile-time processors see it.
 */
package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface DianchuTest {
    String[] names();

    String packageName();

    String[] tips() default {};

    String[] contentView() default {};

    String[] pageId() default {};

    String[] models() default {};
}
