package com.dc.angry.api.bean.pay;

/**
 * A product as the store prices it, keyed by its pay id: amount, currency, the price text to show,
 * the store's product name and the product kind.
 */
public class RemoteProductItem {
    public String payId;
    public String amount;
    public String currency;
    public String price;
    public String name;
    public SdkProductType productType;
    /** Set when the store gave a numeric amount and currency for this item. */
    public boolean amountUpdateFromRemote;
    /** Set when the store gave only a localized price text for this item. */
    public boolean priceUpdateFromRemote;

    public boolean isAmountUpdateFromRemote() {
        return amountUpdateFromRemote;
    }

    public boolean isPriceUpdateFromRemote() {
        return priceUpdateFromRemote;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }
}
