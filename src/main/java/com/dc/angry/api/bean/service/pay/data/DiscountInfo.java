/*
 * Mutable holder for the details of a discounted purchase: product, amount, order, provider,
 * token, time and pay id. Only the order id is normalized on write. Every other setter stores its
 * value exactly as given, including null.
 */
package com.dc.angry.api.bean.service.pay.data;

import android.text.TextUtils;

public class DiscountInfo {
    private String product_name;
    private String product_amount;
    private String order_id;
    private String provider;
    private String purchase_token;
    private long purchase_time;
    private String pay_id;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getProduct_amount() {
        return product_amount;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProvider() {
        return provider;
    }

    public long getPurchase_time() {
        return purchase_time;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public void setOrder_id(String order_id) {
        // TextUtils.isEmpty is true for both null and "", so after this setter runs, getOrder_id
        // never returns null. It can still return null if the setter was never called.
        if (!TextUtils.isEmpty(order_id)) {
            this.order_id = order_id;
        } else {
            this.order_id = "";
        }
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setProduct_amount(String product_amount) {
        this.product_amount = product_amount;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPurchase_time(long purchase_time) {
        this.purchase_time = purchase_time;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }
}
