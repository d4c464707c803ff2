package com.dc.angry.api.interfaces.pay;

import com.dc.angry.api.bean.pay.RemoteProductItem;

/**
 * A product catalogue that also holds the store's prices, by pay id or by game product id, and
 * tells whether they have been updated from the store.
 */
public interface IConsumeProductManager extends IProductManager {
    RemoteProductItem getRemoteProductByPayId(String payId);

    RemoteProductItem getRemoteProductByProductId(String productId);

    boolean isProductUpdated();

    boolean isNeedSendLocalePrice();
}
