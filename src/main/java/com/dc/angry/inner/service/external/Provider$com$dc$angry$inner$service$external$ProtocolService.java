/*
 * Exposes ProtocolService as IProtocolService through one entry whose getter goes through a single
 * InstanceProvider. Its only dependency is IAndroidService, stored by a curried setter.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$ProtocolService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Every lookup of this entry goes through this one InstanceProvider, built on the
        // ProtocolService constructor.
        final InstanceProvider instanceProvider = new InstanceProvider<>(ProtocolService::new);
        List findings = new ArrayList<>();
        // The finding is curried: given the service instance, it returns a setter that writes the
        // found IAndroidService into the package-private field that showHomePage reads. The cast
        // holds because every instance comes from ProtocolService::new.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> androidService -> ((ProtocolService) instance).androidService = androidService));

        // An anonymous subclass whose instance initializer fills the inherited fields.
        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IProtocolService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // The load, start and unload actions do nothing, since ProtocolService implements
                // no lifecycle interface.
                onLoadAction = (serviceInstance, configManager) -> {
                };
                onStartAction = serviceInstance -> {
                };
                onUnloadAction = serviceInstance -> {
                };
            }
        };


        // A single entry, so this provider publishes ProtocolService only as IProtocolService.
        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0
        };
    }

}
