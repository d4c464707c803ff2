package com.dc.angry.base.apt.ano;

import com.dc.angry.base.global.InitialType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class that provides the service type {@link #value()}; the processor writes its Provider$ class. */
@Repeatable(ServiceProviders.class)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ServiceProvider {
    Class<?> value();

    String extra() default "";

    ProviderType providerType() default ProviderType.Singleton;

    InitialType initialType() default InitialType.JUST;

    enum ProviderType {
        Singleton, EveryTime
    }
}
