/*
 * Static factories for the annotation collectors, each call giving a new one; it lives here
 * because the define and engine collectors are package-private.
 */
package com.dc.angry.compiler.info;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.compiler.bean.ServiceProviderData;

import java.util.Map;
import java.util.Set;

import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

public class InfoAgent {

    /**
     * The Kotlin collector's supertype reads as IAnoInfoCollector<Set<? extends ServiceProviderData>>
     * from Java, hence the raw cast.
     */
    @SuppressWarnings("unchecked")
    public static IAnoInfoCollector<Set<ServiceProviderData>> serviceProviderInfo() {
        return (IAnoInfoCollector) new ServiceProviderInfo();
    }

    public static IAnoInfoCollector<Map<TypeMirror, String>> serviceDefineInfo() {
        return new ServiceDefineInfo();
    }

    public static IAnoInfoCollector<Map<TypeElement, EngineApi>> engineInfo() {
        return new EngineApiInfo();
    }
}
