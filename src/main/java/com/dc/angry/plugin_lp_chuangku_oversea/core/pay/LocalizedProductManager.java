/*
 * Supplies product prices that prefer the SDK's localized amounts. For each requested id it maps
 * the configured product to its pay id and copies the remote item's amount, currency and price. It
 * replaces them when the SDK's static price map has an entry for that pay id and a currency is
 * known. Without a price map, the base class decides everything.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay;

import android.text.TextUtils;

import com.dc.angry.abstraction.abs.pay.AbsProductManager;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuOverseaThirdSdkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocalizedProductManager extends AbsProductManager {
    public LocalizedProductManager(Map<String, ? extends ProductItem> configureProductMap) {
        super(configureProductMap);
    }

    @Override
    public void onChildPrepare() {
    }

    @Override
    public List<ProductLocalizePrice> getProductLocalizePrice(List<String> ids) {
        //拿到创酷支持的本地化商品信息，如果是空不做处理
        JSONObject jsonObject = ChuangKuOverseaThirdSdkService.sJsonObject;

        // A missing or empty map means no localized prices are known, so the base implementation
        // supplies the whole result.
        if (jsonObject == null || jsonObject.length() == 0) {
            return super.getProductLocalizePrice(ids);
        }

        List<ProductLocalizePrice> result = new ArrayList<>();

        for (String productId : ids) {

            ProductItem product = getConfigureProductMap().get(productId);

            // Ids with no configured product or no remote item are skipped, so the result can be
            // shorter than ids.
            if (product == null) {
                continue;
            }

            String payId = product.getPayId();

            RemoteProductItem iapProduct = getRemoteProductMap().get(payId);

            if (iapProduct == null) {
                continue;
            }

            ProductLocalizePrice productLocalizePrice = new ProductLocalizePrice();

            productLocalizePrice.productId = productId;

            productLocalizePrice.amount = iapProduct.getAmount();

            productLocalizePrice.currency = iapProduct.getCurrency();

            productLocalizePrice.price = iapProduct.getPrice();

            if (jsonObject.has(payId)) {
                try {
                    // The override applies only when both the price string and the shared currency
                    // are non-empty. For example, "4.99" with currency "USD" gives amount "4.99"
                    // and price "USD4.99". Any exception keeps the remote values.
                    String realPay = jsonObject.getString(payId);
                    //本地化价格和货币都不为空时才替换
                    if (!TextUtils.isEmpty(realPay) && !TextUtils.isEmpty(ChuangKuOverseaThirdSdkService.sCurrency)) {
                        productLocalizePrice.currency = ChuangKuOverseaThirdSdkService.sCurrency;
                        productLocalizePrice.amount = realPay;
                        productLocalizePrice.price = productLocalizePrice.currency + realPay;
                    }
                } catch (Exception e) {
                    //ignore
                }
            }


            result.add(productLocalizePrice);
        }

        return result;
    }
}
