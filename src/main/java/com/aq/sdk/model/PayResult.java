/*
 * Outcome handed to the game when a payment succeeds: the product id and the price in main units,
 * set from cpPrice / 100, e.g. 199 gives 1.99.
 */
package com.aq.sdk.model;

/**
 * 支付结果：price 为实付金额（元，即 cpPrice / 100）
 */
public class PayResult {
    private String productId;
    private float price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
