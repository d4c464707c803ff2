/*
 * Registers one LogServiceImpl under two interfaces, ILogService and ILogInnerService. Both
 * entries share one InstanceProvider getter and one findings list, so the instance is wired and
 * loaded once. The single finding injects IAndroidService into androidService, and the load hook
 * reads the "plugin_log" config section as LogServiceImpl.Config.
 */
package com.dc.angry.plugin_log;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogInnerService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_log$LogServiceImpl implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Both registrations take their instance from this one provider's getSingleTon, so
        // injection and lifecycle calls from either entry reach the same object.
        final InstanceProvider instanceProvider = new InstanceProvider<>(LogServiceImpl::new);
        // One findings list is shared by both entries, so the injection it describes is the same
        // whichever interface is used to find the service.
        List findings = new ArrayList<>();
        // The finding is curried: given the instance, it returns a setter that stores the found
        // IAndroidService in that instance's androidService field.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> androidService -> ((LogServiceImpl) instance).androidService = androidService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = ILogService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // The load action reads the "plugin_log" section as LogServiceImpl.Config and
                // hands it to onServiceLoad; it must match the action in the second entry so both
                // interfaces configure the instance alike.
                onLoadAction = (serviceInstance, configManager) -> {
                    ((LogServiceImpl) serviceInstance).onServiceLoad(configManager.read("plugin_log", LogServiceImpl.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((LogServiceImpl) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((LogServiceImpl) serviceInstance).onServiceUnload();
                };
            }
        };

        // Differs from the first entry only in serviceType; its load, start and unload actions
        // call the same methods on the same instance.
        ServiceProviderMetadata serviceProviderMetadata1 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = ILogInnerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (serviceInstance, configManager) -> {
                    ((LogServiceImpl) serviceInstance).onServiceLoad(configManager.read("plugin_log", LogServiceImpl.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((LogServiceImpl) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((LogServiceImpl) serviceInstance).onServiceUnload();
                };
            }
        };

        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0,
                serviceProviderMetadata1
        };
    }

}
