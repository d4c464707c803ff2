/*
 * Builds the INetService entry as a named subclass rather than an anonymous initializer. The
 * constructor fills every inherited field itself and keeps the provider, the findings list and the
 * owning provider object as public final fields.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.List;

public class NetServiceMetadata extends ServiceProviderMetadata {

    public final InstanceProvider instanceProvider;
    public final List findings;
    public final Provider$com$dc$angry$inner$service$external$NetService owner;

    public NetServiceMetadata(Provider$com$dc$angry$inner$service$external$NetService owner, InstanceProvider instanceProvider, List serviceFindings) {

        // The owner is stored as given. The constructor places no null check on any of its three
        // arguments.
        this.owner = owner;
        this.instanceProvider = instanceProvider;
        this.findings = serviceFindings;
        {
            path = "";
            serviceType = INetService.class;
            extra = "";
            // The getter is bound to the provider passed in, so a null instanceProvider fails here
            // with a NullPointerException.
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            // findings and serviceFindings end up pointing at the same list object.
            this.serviceFindings = serviceFindings;
            // No-op hooks: no config is read and NetService gets no lifecycle calls from this
            // entry.
            onLoadAction = (serviceInstance, configManager) -> {
            };
            onStartAction = serviceInstance -> {
            };
            onUnloadAction = serviceInstance -> {
            };
        }
    }

}
