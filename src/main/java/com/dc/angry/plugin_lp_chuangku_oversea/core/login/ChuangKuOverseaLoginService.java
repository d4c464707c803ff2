/*
 * Registers the overseas channel's login service under the "chuangku_oversea" extra. It returns
 * one social login implementation and that same string as both sender and service provider.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.login;

import com.dc.angry.abstraction.impl.login.BaseChannelLoginService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(value = ILoginService.class, extra = "chuangku_oversea")
public class ChuangKuOverseaLoginService extends BaseChannelLoginService {

    /**
     * Created once per service instance, so the cached login result inside it lives as long as
     * this service.
     */
    private final ISocialLoginService mSocialLoginService = new ChuangKuOverseaSocialService();

    @Override
    public ISocialLoginService getSocialLoginService() {
        return mSocialLoginService;
    }

    @Override
    public String getSender() {
        return "chuangku_oversea";
    }

    @Override
    public String getServiceProvider() {
        return "chuangku_oversea";
    }
}
