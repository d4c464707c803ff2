/*
 * Registers PackageService under two interfaces, IPackageService and IPackageInnerService. Both
 * entries share one InstanceProvider getter and one list of eight dependency findings. Each
 * finding pairs a service type with a curried setter: given the PackageService instance, it
 * returns a consumer that writes the found service into one field. The load hook reads the "inner"
 * config section as PackageService.Config and passes it to onServiceLoad, while start and unload
 * forward straight to the instance.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$PackageService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Both getters below are bound to this one provider object.
        final InstanceProvider instanceProvider = new InstanceProvider<>(PackageService::new);
        // This raw list is shared by reference between both entries, so appending to it affects
        // both interfaces' dependency lists.
        List findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", instance -> mPackageService -> ((PackageService) instance).mPackageService = mPackageService));
        // The field name uses "GateWay" while the interface uses "Gateway". Match the field
        // exactly when editing this setter.
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", instance -> mGateWayInnerService -> ((PackageService) instance).mGateWayInnerService = mGateWayInnerService));
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> mAndroidService -> ((PackageService) instance).mAndroidService = mAndroidService));
        findings.add(ServiceFindingMetadata.create("", IGameGatewayInnerService.class, "", instance -> mGameGateWayInnerService -> ((PackageService) instance).mGameGateWayInnerService = mGameGateWayInnerService));
        findings.add(ServiceFindingMetadata.create("", IDispatcherService.class, "", instance -> dispatcherService -> ((PackageService) instance).dispatcherService = dispatcherService));
        // IMigrateDataHelper is stored in a field named mCacheHelper. When tracing this
        // dependency, search by type rather than by field name.
        findings.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class, "", instance -> mCacheHelper -> ((PackageService) instance).mCacheHelper = mCacheHelper));
        // IDeviceInnerService and IDeviceService are both requested. The DeviceService provider
        // serves both interfaces from a single shared InstanceProvider.
        findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", instance -> mDeviceInnerService -> ((PackageService) instance).mDeviceInnerService = mDeviceInnerService));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", instance -> mDeviceService -> ((PackageService) instance).mDeviceService = mDeviceService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IPackageService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // configManager.read is called with key "inner" and type PackageService.Config.
                // Its result goes straight to onServiceLoad without a null check here.
                onLoadAction = (serviceInstance, configManager) -> {
                    ((PackageService) serviceInstance).onServiceLoad(configManager.read("inner", PackageService.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((PackageService) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((PackageService) serviceInstance).onServiceUnload();
                };
            }
        };


        // This entry differs from the one above only in serviceType. Keep the load, start and
        // unload actions identical when changing either, or setup depends on which interface's
        // entry runs.
        ServiceProviderMetadata serviceProviderMetadata1 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IPackageInnerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (serviceInstance, configManager) -> {
                    ((PackageService) serviceInstance).onServiceLoad(configManager.read("inner", PackageService.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((PackageService) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((PackageService) serviceInstance).onServiceUnload();
                };
            }
        };


        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0,
                serviceProviderMetadata1
        };
    }

}
