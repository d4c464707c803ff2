package com.dc.angry.api.bean.pay;

/**
 * A game product resolved for a pay: the game's product id and name, the configured pay id,
 * amount and currency, the store's amount, currency and price text, and the product kind.
 */
public class NativeProductInfo {
    public String productId;
    public String productName;
    public String configPayId;
    public float configAmount;
    public String configCurrency;
    public String remoteAmount;
    public String remoteCurrency;
    public String remotePrice;
    public SdkProductType productType;
}
