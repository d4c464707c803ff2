/*
 * Exposes NetService as INetService with no dependencies. init passes a fresh InstanceProvider, an
 * empty findings list and itself to NetServiceMetadata, which sets every field of the single
 * returned entry.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$NetService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider instanceProvider = new InstanceProvider<>(NetService::new);
        List serviceFindings = new ArrayList<>();

        return new ServiceProviderMetadata[]{
                new NetServiceMetadata(this, instanceProvider, serviceFindings)
        };
    }

}
