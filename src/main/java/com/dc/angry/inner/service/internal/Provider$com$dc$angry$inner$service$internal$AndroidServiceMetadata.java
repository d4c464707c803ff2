/*
 * Describes IAndroidService to the service registry. Its getter pulls the instance from the
 * InstanceProvider passed in, and its load, start and unload actions cast that instance to
 * AndroidService and forward to the matching lifecycle method. The matching provider's init builds
 * it with an empty findings list, so nothing is injected into the service.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$AndroidServiceMetadata extends ServiceProviderMetadata {
    public final Provider$com$dc$angry$inner$service$internal$AndroidService service;
    public final InstanceProvider provider;
    public final List findings;

    public Provider$com$dc$angry$inner$service$internal$AndroidServiceMetadata(Provider$com$dc$angry$inner$service$internal$AndroidService service, InstanceProvider provider, List findings) {
        super();
        this.service = service;
        this.provider = provider;
        this.findings = findings;
        this.path = "";
        this.serviceType = IAndroidService.class;
        this.extra = "";
        // Throws NullPointerException here if provider is null, before the bound method reference
        // below captures it.
        Objects.requireNonNull(provider);
        this.serviceGetter = provider::getSingleTon;
        this.initialType = InitialType.JUST;
        this.serviceFindings = findings;
        this.onLoadAction = (instance, configManager) -> ((AndroidService)instance).onServiceLoad(configManager.<Object>read("", Object.class));
        this.onStartAction = (instance) -> ((AndroidService) instance).onServiceStart();
        this.onUnloadAction = (instance) -> {
           ((AndroidService) instance).onServiceUnload();
        };
    }
}
