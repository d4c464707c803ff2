package com.dc.angry.api.bean.pay;

/**
 * The localized price of one game product: its id, the store amount and currency, and the price
 * text to show.
 */
public class ProductLocalizePrice {
    public String productId;
    public String amount;
    public String currency;
    public String price;
}
