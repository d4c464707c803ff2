/*
 * Reply of the old transaction centre (transcenter sync): errCode 0 means success.
 */
package com.dc.angry.api.bean.service.pay;

/**
 * Unlike the pay-centre replies built on CodeLikeData, this reply reports success through errCode
 * and keeps orderId and the test flag as top-level fields beside msg.
 */
public class CheckOldOrderData {
    private int errCode;
    private String msg;
    private boolean is_test;
    private String orderId;

    public boolean isSuccess() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Getter and setter names follow the snake-case field names; renaming them can change the JSON
     * keys they map to.
     */
    public boolean isIs_test() {
        return is_test;
    }

    public void setIs_test(boolean is_test) {
        this.is_test = is_test;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
