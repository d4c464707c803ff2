/*
 * Generated registration for ChuangKuOverseaThirdSdkService as an IThirdSdkService under the extra
 * key chuangku_oversea, the same key as in its @ServiceProvider annotation. It injects
 * IAndroidService and IDeviceInnerService into the instance. It also forwards the framework's
 * load, start and unload steps to the service's own lifecycle methods.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOverseaThirdSdkService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(ChuangKuOverseaThirdSdkService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each finding is a curried setter: it takes the instance and returns a consumer that
        // writes the found service into the matching package-private field.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> mService ->
				((ChuangKuOverseaThirdSdkService) instance).mAndroidService = mService
				));
        findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", instance -> mDeviceInnerService ->
				((ChuangKuOverseaThirdSdkService) instance).mDeviceInnerService = mDeviceInnerService
				));


        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        this.path = "";
                        this.serviceType = IThirdSdkService.class;
                        this.extra = "chuangku_oversea";
                        this.serviceGetter = () -> provider.getSingleTon();
                        this.initialType = InitialType.JUST;
                        this.serviceFindings = findings;
                        // Reads the configuration section plugin_lp_chuangku_oversea as a fastjson
                        // JSONObject and passes it to onServiceLoad.
                        this.onLoadAction = (instance, configManager) -> {
                            ((ChuangKuOverseaThirdSdkService) instance).onServiceLoad(configManager.read("plugin_lp_chuangku_oversea"
							, JSONObject.class));
                        };
                        // onServiceStart subscribes to the lifecycle and registers the exit
                        // monitor through both injected fields, so injection must be complete
                        // before this action runs.
                        this.onStartAction = instance -> {
                            ((ChuangKuOverseaThirdSdkService) instance).onServiceStart();
                        };
                        this.onUnloadAction = instance -> {
                            ((ChuangKuOverseaThirdSdkService) instance).onServiceUnload();
                        };
                    }
                }
        };
    }

}
