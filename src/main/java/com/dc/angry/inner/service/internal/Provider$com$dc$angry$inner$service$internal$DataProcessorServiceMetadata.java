/*
 * Describes IDataProcessorService for the registry, backed by DataProcessorServiceImpl. The
 * constructor stores the provider that created it, the InstanceProvider and the findings list. It
 * then fills the inherited fields so the registry obtains the instance through getSingleTon and
 * drives its lifecycle. Unlike the other services in this package, its load action reads
 * configuration as a fastjson JSONObject rather than a plain Object.
 */
package com.dc.angry.inner.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$DataProcessorServiceMetadata extends ServiceProviderMetadata {
    public final Provider$com$dc$angry$inner$service$internal$DataProcessorServiceImpl impl;
    public final InstanceProvider provider;
    public final List findings;

    public Provider$com$dc$angry$inner$service$internal$DataProcessorServiceMetadata(Provider$com$dc$angry$inner$service$internal$DataProcessorServiceImpl impl, InstanceProvider provider, List findings) {
        super();
        this.impl = impl;
        this.provider = provider;
        this.findings = findings;
        this.path = "";
        this.serviceType = IDataProcessorService.class;
        this.extra = "";
        Objects.requireNonNull(provider);
        this.serviceGetter = provider::getSingleTon;
        this.initialType = InitialType.JUST;
        this.serviceFindings = findings;
        // The typed read hands onServiceLoad a JSONObject. The cast to DataProcessorServiceImpl
        // throws ClassCastException if the getter ever returns another type.
        this.onLoadAction = (instance, configManager) -> {
            ((DataProcessorServiceImpl)instance).onServiceLoad(configManager.<JSONObject>read("", JSONObject.class));
        };
        this.onStartAction = (instance) -> {
            ((DataProcessorServiceImpl)instance).onServiceStart();
        };
        this.onUnloadAction = (instance) -> {
            ((DataProcessorServiceImpl)instance).onServiceUnload();
        };
    }
}
