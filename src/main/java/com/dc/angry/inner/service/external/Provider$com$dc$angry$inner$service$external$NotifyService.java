/*
 * Exposes NotifyService as INotifyService with no dependencies. init hands a fresh
 * InstanceProvider, an empty findings list and itself to NotifyServiceMetadata, which fills in the
 * single returned entry.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$NotifyService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider instanceProvider = new InstanceProvider<>(NotifyService::new);
        List serviceFindings = new ArrayList<>();

        return new ServiceProviderMetadata[]{
                new NotifyServiceMetadata(this, instanceProvider, serviceFindings)
        };
    }

}
