/*
 * Builds registry metadata that exposes ChuangKuOverseaLoginService as ILoginService under the
 * "chuangku_oversea" extra, obtained through InstanceProvider.getSingleTon. It also lists four
 * service findings. Each finding pairs a service type and path with a setter shaped instance ->
 * service -> assignment, which writes the resolved dependency into a field the login service
 * inherits.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.login;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$login$ChuangKuOverseaLoginService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // The same provider backs serviceGetter, so every lookup goes through this one
        // getSingleTon.
        final InstanceProvider instanceProvider =
                new InstanceProvider<>(ChuangKuOverseaLoginService::new);
        final List findings = new ArrayList<ServiceFindingMetadata>();
        findings.add(ServiceFindingMetadata.create("",
                IAndroidService.class,
                "",
                o -> service -> ((ChuangKuOverseaLoginService) o).mAndroidService = service
        ));
        findings.add(ServiceFindingMetadata.create("",
                INotifyService.class,
                "",
                o -> service -> ((ChuangKuOverseaLoginService) o).mNotifyService = service
        ));
        findings.add(ServiceFindingMetadata.create("",
                IUserService.class,
                "",
                o -> service -> ((ChuangKuOverseaLoginService) o).mUserService = service
        ));
        // The only finding with a non-empty path: the login helper is looked up under
        // "helper/login".
        findings.add(ServiceFindingMetadata.create("helper/login",
                ILoginHelper.class,
                "",
                o -> service -> ((ChuangKuOverseaLoginService) o).mLoginHelper = service
        ));
        return new ServiceProviderMetadata[] {new ServiceProviderMetadata() {
            {
                this.path = "";
                this.serviceType = ILoginService.class;
                this.extra = "chuangku_oversea";
                this.serviceGetter = instanceProvider::getSingleTon;
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                // The load, start and unload actions are all empty. Unlike the pay service, this
                // service receives no config on load.
                this.onLoadAction = (o, configManager) -> {
                };
                this.onStartAction = o -> {
                };
                this.onUnloadAction = o -> {
                };
            }
        }};
    }
}
