/*
 * Describes the pay service to the framework: a singleton IPayService under the "chuangku_oversea"
 * extra, with lifecycle actions that forward to ChuangKuOverseaPayService. On load it reads the
 * "plugin_lp_chuangku_oversea" config section as a ChuangKuConfig and passes it to onServiceLoad,
 * which getPayDelegate depends on.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuConfig;

import java.util.List;

public class PayServiceProviderMetadata extends ServiceProviderMetadata {

    public final Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$pay$ChuangKuOverseaPayService payService;

    public final InstanceProvider instanceProvider;

    public final List serviceFindingList;

    public PayServiceProviderMetadata(final Provider$com$dc$angry$plugin_lp_chuangku_oversea$core$pay$ChuangKuOverseaPayService payService, final InstanceProvider instanceProvider, final List serviceFindingList) {
        this.payService = payService;
        this.instanceProvider = instanceProvider;
        // The finding list is kept both in serviceFindingList and as the inherited
        // serviceFindings.
        this.serviceFindingList = serviceFindingList;
        this.path = "";
        this.serviceType = IPayService.class;
        this.extra = "chuangku_oversea";
        this.serviceGetter = instanceProvider::getSingleTon;
        this.initialType = InitialType.JUST;
        this.serviceFindings = serviceFindingList;
        this.onLoadAction = (o, configManager) -> {
            ChuangKuConfig configModel = configManager.read("plugin_lp_chuangku_oversea", ChuangKuConfig.class);
            ((ChuangKuOverseaPayService) o).onServiceLoad(configModel);
        };
        this.onStartAction = o -> {
            ((ChuangKuOverseaPayService) o).onServiceStart();
        };
        this.onUnloadAction = o -> {
            ((ChuangKuOverseaPayService) o).onServiceUnload();
        };
    }
}
