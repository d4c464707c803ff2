/*
 * Holds the details for one payment log entry: the platform fixed at construction, an order id set
 * later, and a sandbox flag, all reported under the constant log type "log_pay".
 */
package com.dc.angry.abstraction.impl.log.bean;

public class PayLogContext extends AbsLogContext implements ILogContext {

    private final String platform;
    private String orderId;
    /**
     * Boxed Boolean that starts at false, so reads give false until the setter runs; the setter
     * can still store null.
     */
    private Boolean sandBoxPayState = false;

    public PayLogContext(String platform) {
        this.platform = platform;
    }

    @Override
    public String getLogType() {
        return "log_pay";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlatform() {
        return platform;
    }

    public Boolean getSandBosPayState() {
        return sandBoxPayState;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSandBosPayState(Boolean sandBoxPayState) {
        this.sandBoxPayState = sandBoxPayState;
    }

}
