package com.dc.angry.api.bean.pay;

/**
 * One product of a pay channel's configured product map: its pay id at the store, its kind
 * (SdkProductType index), the configured amount and currency, an optional store amount and
 * currency, and an optional text to show as its price.
 */
public class ProductItem {
    public String payId;
    public int product_type;
    public float amount;
    public String currency;
    public String remote_amount;
    public String remote_currency;
    public String show_amount;

    public String getPayId() {
        return payId;
    }
}
