/*
 * Contributes the four providers of the plugin_lp_chuangku_oversea module (channel, pay,
 * third-party SDK and login) and declares no service routes. It follows the same two-method shape
 * as GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_lp_chuangku_oversea.core.Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOVerseaChannelService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOverseaThirdSdkService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.login.Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$login$ChuangKuOverseaLoginService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.pay.Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$pay$ChuangKuOverseaPayService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_lp_chuangku_oversea implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        // No route declarations: an empty, non-null map is built fresh on each call.
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // Four new provider objects are constructed on every call, so repeated calls never share
        // instances.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOVerseaChannelService(),
                new Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$pay$ChuangKuOverseaPayService(),
                new Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$ChuangKuOverseaThirdSdkService(),
                new Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$login$ChuangKuOverseaLoginService()
        };
    }

}
