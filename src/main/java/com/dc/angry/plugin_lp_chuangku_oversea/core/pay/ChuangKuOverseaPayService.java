/*
 * Provides the overseas channel's quick-pay service. onServiceLoad stores the channel config in a
 * static field. getPayDelegate builds the pay delegate from that config's product map the first
 * time it is called, so the config must be loaded before the first payment. pay runs the base
 * quick-pay flow and re-emits any error from it.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.abs.pay.AbsPayService;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.R;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuConfig;

import java.util.Map;

@ServiceProvider(value = IPayService.class, extra = "chuangku_oversea")
public class ChuangKuOverseaPayService extends AbsPayService implements IServiceLifecycle<ChuangKuConfig> {

    /**
     * Static, so every delegate is built from the most recently loaded config. It stays null until
     * onServiceLoad runs.
     */
    public static ChuangKuConfig sChuangKuConfig;

    private IPayDelegate mPayDelegate;

    @Override
    public IPayDelegate getPayDelegate() {
        if (mPayDelegate == null) {
            // Built once and cached. The delegate wraps a LocalizedProductManager, so quoted
            // prices can use the SDK's localized amounts.
            ChuangKuOrderQuickPayDelegate delegate = new ChuangKuOrderQuickPayDelegate(new LocalizedProductManager(sChuangKuConfig.getProductMap()));
            mPayDelegate = delegate;
            // Runs only when the delegate is first created, so preparation happens once per
            // service instance.
            delegate.onPrepare();
        }

        return mPayDelegate;
    }

    @Override
    public void onServiceLoad(ChuangKuConfig config) {
        sChuangKuConfig = config;
    }

    @Override
    public void onServiceStart() {
        // do nothing
    }

    @Override
    public void onServiceUnload() {
        // do nothing
    }

    @Override
    public ITask<PayOrderInfo> pay(Activity activity, IPayService.ClientProduct product, IPayService.Role role, String orderNo, Map<String, Object> customParams) {
        return Tasker.from(super.pay(activity, product, role, orderNo, customParams))
                .doOnError(e -> {

                    if( e instanceof IPayService.PayEx) {
                        IPayService.PayEx payEx = (IPayService.PayEx) e;
                        JSONObject extra = payEx.getExtra();
                        if( extra != null && extra.getJSONObject("payload") != null) {
                            String tips = extra.getJSONObject("payload").getString("tips");
                            if (!TextUtils.isEmpty(tips)) payErrorShowTips(activity, tips);
                        }
                    }
                    // Re-emits the original exception, so callers see exactly what the base flow
                    // produced.
                    return Tasker.error(e);
                })
                .toTask();
    }


    /**
     * Shows a single-button dialog with the given content; the button's only action is to dismiss
     * it.
     */
    private void payErrorShowTips(Activity activity,String content) {
        new TipsDialog.Builder(activity)
                .setDialogModel(3)
                .setContentRes(content)
                .checkBoxIsHide(true)
                .showSingleButton(true)
                .setSingleButton(R.string.a_sdk_common_confirm_mainland, (dialog, contentView, which) -> {

                    dialog.dismiss();
                })
                .create().show();

    }

}
