/*
 * Registers a single DeviceService implementation under two interfaces, IDeviceService and
 * IDeviceInnerService. Both entries share one InstanceProvider getter and one findings list. As a
 * result, the seven dependencies and the load, start and unload hooks are described identically
 * for either interface. Each finding maps a service type to a curried setter: given the
 * DeviceService instance, it returns a consumer that assigns the found service to one field. The
 * load hook reads the "package" config section as DeviceService.Config and hands it to
 * onServiceLoad.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDevicePushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$DeviceService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // One provider object backs both entries below. Each getter is a method reference bound to
        // this same object, so both interfaces draw their instance from it.
        final InstanceProvider instanceProvider = new InstanceProvider<>(DeviceService::new);
        // This raw list is shared by reference between both entries. Anything added to it after
        // init returns appears in both.
        List findings = new ArrayList<>();
        // Setter chain: instance -> dependency -> field assignment. The cast requires that the
        // instance passed in is a DeviceService, otherwise a ClassCastException is thrown.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> androidService -> ((DeviceService) instance).androidService = androidService));
        findings.add(ServiceFindingMetadata.create("", IAppsFlyer.class, "", instance -> mAppsFlyer -> ((DeviceService) instance).mAppsFlyer = mAppsFlyer));
        findings.add(ServiceFindingMetadata.create("", IAdjustMonitor.class, "", instance -> mAdjustMonitor -> ((DeviceService) instance).mAdjustMonitor = mAdjustMonitor));
        findings.add(ServiceFindingMetadata.create("", IDevicePushInnerService.class, "", instance -> devicePushInnerService -> ((DeviceService) instance).devicePushInnerService = devicePushInnerService));
        findings.add(ServiceFindingMetadata.create("", IMsaMdidService.class, "", instance -> msaMdidService -> ((DeviceService) instance).msaMdidService = msaMdidService));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", instance -> mPackageService -> ((DeviceService) instance).mPackageService = mPackageService));
        // IPackageService and IBigDataMonitorService are looked up by type alone. Every finding in
        // this list uses "" for both path and extra.
        findings.add(ServiceFindingMetadata.create("", IBigDataMonitorService.class, "", instance -> mBigDataMonitorService -> ((DeviceService) instance).mBigDataMonitorService = mBigDataMonitorService));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IDeviceService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // configManager.read is called with key "package" and type DeviceService.Config,
                // and its result goes straight to onServiceLoad without a null check here.
                onLoadAction = (serviceInstance, configManager) -> {
                    ((DeviceService) serviceInstance).onServiceLoad(configManager.read("package", DeviceService.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((DeviceService) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((DeviceService) serviceInstance).onServiceUnload();
                };
            }
        };


        // This entry differs from the one above only in serviceType. When editing either, keep the
        // load, start and unload actions identical, or the instance is set up differently
        // depending on which interface's entry drives it.
        ServiceProviderMetadata serviceProviderMetadata1 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IDeviceInnerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (serviceInstance, configManager) -> {
                    ((DeviceService) serviceInstance).onServiceLoad(configManager.read("package", DeviceService.Config.class));
                };
                onStartAction = serviceInstance -> {
                    ((DeviceService) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((DeviceService) serviceInstance).onServiceUnload();
                };
            }
        };


        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0,
                serviceProviderMetadata1
        };
    }

}
