/*
 * Builds the INotifyService entry as a named subclass. The constructor assigns the inherited
 * fields directly and keeps the provider, the findings list and the owning provider object as
 * public final fields.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.List;

public class NotifyServiceMetadata extends ServiceProviderMetadata {

    public final InstanceProvider instanceProvider;
    public final List findings;
    public final Provider$com$dc$angry$inner$service$external$NotifyService owner;

    public NotifyServiceMetadata(Provider$com$dc$angry$inner$service$external$NotifyService owner, InstanceProvider instanceProvider, List serviceFindings) {

        // The owner is stored as given. None of the three arguments is checked for null.
        this.owner = owner;
        this.instanceProvider = instanceProvider;
        this.findings = serviceFindings;
        {
            path = "";
            serviceType = INotifyService.class;
            extra = "";
            // The getter is bound to the provider passed in, so a null instanceProvider fails here
            // with a NullPointerException.
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            // findings and serviceFindings refer to the same list object.
            this.serviceFindings = serviceFindings;
            // No-op hooks: no config is read and NotifyService receives no lifecycle calls from
            // this entry.
            onLoadAction = (serviceInstance, configManager) -> {
            };
            onStartAction = serviceInstance -> {
            };
            onUnloadAction = serviceInstance -> {
            };
        }
    }

}
