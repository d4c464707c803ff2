package com.dc.angry.api.interfaces.pay;

import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.service.external.IPayService;

import java.util.List;

/**
 * A pay channel's product catalogue: maps game product ids to store pay ids, gives localized prices
 * and resolves a client product into the NativeProductInfo a pay uses.
 */
public interface IProductManager {
    void onPrepare();

    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    String getProductPayId(String productId);

    List<String> getPayIdList();

    List<String> getProductIdList();

    /** Unreliable: one pay id may belong to several product ids. */
    @Deprecated
    NativeProductInfo convertAsNativeProduct(String payId);

    NativeProductInfo convertAsNativeProduct(IPayService.ClientProduct product);
}
