/*
 * Registration entry for DataProcessorServiceImpl: init wraps the implementation's constructor in
 * an InstanceProvider, pairs it with an empty findings list, and returns one
 * DataProcessorServiceMetadata, passing itself as the first argument.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$DataProcessorServiceImpl implements IGenProvider {
    public Provider$com$dc$angry$inner$service$internal$DataProcessorServiceImpl() {}

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider(DataProcessorServiceImpl::new);
        List findings = new ArrayList();
        return new ServiceProviderMetadata[]{new Provider$com$dc$angry$inner$service$internal$DataProcessorServiceMetadata(this, provider, findings)};
    }
}
