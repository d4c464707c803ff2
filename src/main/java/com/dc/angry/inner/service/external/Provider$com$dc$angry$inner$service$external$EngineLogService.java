/*
 * Exposes EngineLogService as IEngineLogService through a single entry whose getter goes through
 * one InstanceProvider. Its only dependency is IBackendLogService. A curried setter stores it:
 * given the instance, the setter returns a consumer that assigns the found service to
 * mBackendLogService.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$EngineLogService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider instanceProvider = new InstanceProvider<>(EngineLogService::new);
        List findings = new ArrayList<>();
        // The cast inside the setter throws ClassCastException if the instance passed in is not an
        // EngineLogService.
        findings.add(ServiceFindingMetadata.create("", IBackendLogService.class, "", instance -> mBackendLogService -> ((EngineLogService) instance).mBackendLogService = mBackendLogService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IEngineLogService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // All three lifecycle hooks are no-ops. configManager is never read, and
                // EngineLogService receives no load, start or unload calls from this entry.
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
