/*
 * An order checked by the pay centre: its id, whether it was a test payment, and the
 * subscription status.
 */
package com.dc.angry.api.bean.service.pay.data;

public class OrderIdOnly {
    private String order_id;
    private boolean is_test;
    private int subscribe_status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public boolean isIs_test() {
        return is_test;
    }

    public void setIs_test(boolean is_test) {
        this.is_test = is_test;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }

    public void setSubscribe_status(int subscribe_status) {
        this.subscribe_status = subscribe_status;
    }
}
