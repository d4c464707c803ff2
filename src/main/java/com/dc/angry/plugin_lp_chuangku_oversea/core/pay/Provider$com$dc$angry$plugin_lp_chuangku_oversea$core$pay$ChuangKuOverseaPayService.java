/*
 * Registers the pay service by returning one PayServiceProviderMetadata with a new
 * InstanceProvider for ChuangKuOverseaPayService and an empty finding list, so nothing is injected
 * into it.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;

public class Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$pay$ChuangKuOverseaPayService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        return new ServiceProviderMetadata[] {new PayServiceProviderMetadata(this,
                new InstanceProvider<>(ChuangKuOverseaPayService::new), new ArrayList<>())};
    }
}
