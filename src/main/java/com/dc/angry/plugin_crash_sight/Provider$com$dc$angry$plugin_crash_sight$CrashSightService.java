/*
 * Wires CrashSightService into the service framework as the ICrashService. init registers one
 * shared instance and two findings that inject the Android and device services into its public
 * fields. It also registers lifecycle actions that forward to onServiceLoad, onServiceStart and
 * onServiceUnload. Both injected fields are read later by the consent callback set up in
 * onServiceStart.
 */
package com.dc.angry.plugin_crash_sight;

import com.dc.angry.api.service.external.ICrashService;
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
* code generated: CrashSightService Crash Service Provider
*/
public class Provider$com$dc$angry$plugin_crash_sight$CrashSightService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
            final InstanceProvider<CrashSightService> instanceProvider = new InstanceProvider<>(CrashSightService::new);

            List findings = new ArrayList<>();
            // Each finding is a curried setter: for a given instance, it yields a consumer that
            // assigns the found service to the matching field.
            findings.add(ServiceFindingMetadata.create(
            "",
            com.dc.angry.api.service.internal.IAndroidService.class,
            "",
            instance -> mService -> ((CrashSightService) instance).mAndroidService = mService));

            findings.add(ServiceFindingMetadata.create(
            "",
            com.dc.angry.api.service.external.IDeviceService.class,
            "",
            instance -> mService -> ((CrashSightService) instance).mDeviceService = mService));

            return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {{
            path = "";
            serviceType = com.dc.angry.api.service.external.ICrashService.class;
            extra = "";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // Reads the plugin_crash_crashsight section of the config manager as a Config, whose
            // app_id becomes the CrashSight app id.
            onLoadAction = (instance, cfgManager) -> ((CrashSightService) instance).onServiceLoad(cfgManager.read("plugin_crash_crashsight", CrashSightService.Config.class));
            onStartAction = instance -> ((CrashSightService) instance).onServiceStart();
            onUnloadAction = instance -> ((CrashSightService) instance).onServiceUnload();
            }}
            };
    }
}
