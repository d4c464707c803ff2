/*
 * Registers Wwise as the IWwise service: init returns one metadata entry whose getter hands out
 * the single instance kept by InstanceProvider, plus one finding that fills its mAndroidService
 * field. The load, start and unload actions do nothing, so Wwise gets no config and no lifecycle
 * calls.
 */
package com.dc.angry.plugin_audio_wwise;

import com.dc.angry.api.service.external.IWwise;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/*
* code generated: Wwise Service Provider
*/
public class Provider$com$dc$angry$plugin_audio_wwise$Wwise implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
            final InstanceProvider<Wwise> instanceProvider = new InstanceProvider<>(Wwise::new);

            List findings = new ArrayList<>();
            // The finding is a curried setter: given the Wwise instance, it returns a consumer
            // that stores whatever IAndroidService the framework finds.
            findings.add(ServiceFindingMetadata.create(
            "",
            com.dc.angry.api.service.internal.IAndroidService.class,
            "",
            instance -> mService -> ((Wwise) instance).mAndroidService = mService));

            return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {{
            path = "";
            serviceType = com.dc.angry.api.service.external.IWwise.class;
            extra = "";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (instance, cfgManager) -> {};
            onStartAction = instance -> {};
            onUnloadAction = instance -> {};
            }}
            };
    }
}
