/*
 * Exposes UtilityService as IUtilityService through one entry whose getter goes through a single
 * InstanceProvider. Its only dependency is IAndroidService. A curried setter stores it: given the
 * instance, the setter returns a consumer that assigns the found service to androidService.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$UtilityService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider instanceProvider = new InstanceProvider<>(UtilityService::new);
        List findings = new ArrayList<>();
        // The cast inside the setter throws ClassCastException if the instance passed in is not a
        // UtilityService.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> androidService -> ((UtilityService) instance).androidService = androidService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IUtilityService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // All hooks are no-ops. configManager is never read, and UtilityService receives
                // no load, start or unload calls from this entry.
                onLoadAction = (serviceInstance, configManager) -> {
                };
                onStartAction = serviceInstance -> {
                };
                onUnloadAction = serviceInstance -> {
                };
            }
        };


        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0
        };
    }

}
