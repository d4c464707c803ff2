/*
 * Wires BigDataMonitorService into the service framework as the IBigDataMonitorService. init
 * registers one shared instance and three findings that inject the AppsFlyer, device and Android
 * services into its fields. Its lifecycle actions forward to onServiceLoad, with the
 * plugin_m_dc_refactor section read as its empty Config, onServiceStart and onServiceUnload.
 */
package com.dc.angry.plugin_m_dc_refactor.core;

import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/*
* code generated: BigDataMonitorService Service Provider
*/
public class Provider$com$dc$angry$plugin_m_dc_refactor$core$BigDataMonitorService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
            final InstanceProvider<BigDataMonitorService> instanceProvider = new InstanceProvider<>(BigDataMonitorService::new);

            List findings = new ArrayList<>();
            findings.add(ServiceFindingMetadata.create(
            "",
            IAppsFlyer.class,
            "",
            instance -> mService -> ((BigDataMonitorService) instance).appsFlyer = mService));

            findings.add(ServiceFindingMetadata.create(
            "",
            IDeviceService.class,
            "",
            instance -> mService -> ((BigDataMonitorService) instance).deviceService = mService));

            findings.add(ServiceFindingMetadata.create(
            "",
            IAndroidService.class,
            "",
            instance -> mService -> ((BigDataMonitorService) instance).androidService = mService));

            return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {{
            path = "";
            serviceType = IBigDataMonitorService.class;
            extra = "";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (instance, cfgManager) -> ((BigDataMonitorService) instance).onServiceLoad(cfgManager.read("plugin_m_dc_refactor", BigDataMonitorService.Config.class));
            onStartAction = instance -> ((BigDataMonitorService) instance).onServiceStart();
            onUnloadAction = instance -> ((BigDataMonitorService) instance).onServiceUnload();
            }}
            };
    }
}
