/*
 * Registers EventService under two interfaces, IEventService and IEventInnerService. Both entries
 * share one InstanceProvider getter and one findings list, which holds a single dependency:
 * IGameInfoCacheService. A curried setter writes that dependency into the instance's
 * mGameInfoCacheService field. Load, start and unload hooks are empty, so configManager is not
 * read and no EventService method is called from either entry.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$EventService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Created once per init call. Both getters below are bound to this same object.
        final InstanceProvider instanceProvider = new InstanceProvider<>(EventService::new);
        List findings = new ArrayList<>();
        // Setter chain: instance -> dependency -> field assignment. The cast throws if the
        // instance is not an EventService.
        findings.add(ServiceFindingMetadata.create("", IGameInfoCacheService.class, "", instance -> mGameInfoCacheService -> ((EventService) instance).mGameInfoCacheService = mGameInfoCacheService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IEventService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // Empty hooks: any configuration or startup work EventService needs cannot come
                // from these entries.
                onLoadAction = (serviceInstance, configManager) -> {
                };
                onStartAction = serviceInstance -> {
                };
                onUnloadAction = serviceInstance -> {
                };
            }
        };


        // Identical to the entry above except for serviceType. The same findings list and getter
        // therefore describe IEventInnerService, and edits to one entry should be mirrored in the
        // other.
        ServiceProviderMetadata serviceProviderMetadata1 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IEventInnerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (serviceInstance, configManager) -> {
                };
                onStartAction = serviceInstance -> {
                };
                onUnloadAction = serviceInstance -> {
                };
            }
        };


        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0,
                serviceProviderMetadata1
        };
    }

}
