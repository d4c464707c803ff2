/*
 * Generated registration that tells the service framework how to build
 * ChuangKuOVerseaChannelService, which interface it serves and which dependency to inject. init
 * returns one metadata entry for IChuangKuChannelService with an empty extra key. Its getter hands
 * out the instance held by provider, and its load, start and unload actions do nothing.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core;

import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOVerseaChannelService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Every serviceGetter call goes through this single provider's getSingleTon, which is
        // built from the no-argument constructor.
        InstanceProvider provider = new InstanceProvider<>(ChuangKuOVerseaChannelService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Curried setter: given the service instance, it returns a consumer that stores the found
        // IAndroidService in the package-private mAndroidService field.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> mService ->
				((ChuangKuOVerseaChannelService) instance).mAndroidService = mService
				));


        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        this.path = "";
                        this.serviceType = IChuangKuChannelService.class;
                        this.extra = "";
                        this.serviceGetter = () -> provider.getSingleTon();
                        this.initialType = InitialType.JUST;
                        this.serviceFindings = findings;
                        this.onLoadAction = (instance, configManager) -> {
                        };
                        this.onStartAction = instance -> {
                        };
                        this.onUnloadAction = instance -> {
                        };
                    }
                }
        };
    }

}
