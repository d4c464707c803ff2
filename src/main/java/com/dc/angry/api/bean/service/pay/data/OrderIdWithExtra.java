package com.dc.angry.api.bean.service.pay.data;

/**
 * The pay center's answer to a created order: the order id.
 */
public class OrderIdWithExtra {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }


    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
