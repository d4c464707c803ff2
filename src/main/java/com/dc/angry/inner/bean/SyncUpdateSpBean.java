/*
 * One step of the localized-price backlog upload (PayHelper.sendLocalizationPriceDirtyDatum),
 * logged as JSON under the sync_update_sp tag. The copy constructor starts a per-order step from
 * the run's summary bean.
 */
package com.dc.angry.inner.bean;

public class SyncUpdateSpBean {
    public String process;
    public String saveSpInfo;
    public String allSpInfo;
    public String type;
    public String provider;
    public String orderId;
    public String payId;
    public String info;
    public String errorMsg;
    public int traceId;
    public int totalCount;
    public int position;
    public int state;
    public long sysTime;
    public boolean isRequest;

    public SyncUpdateSpBean() {
    }

    public SyncUpdateSpBean(SyncUpdateSpBean other) {
        this.process = other.process;
        this.saveSpInfo = other.saveSpInfo;
        this.allSpInfo = other.allSpInfo;
        this.type = other.type;
        this.provider = other.provider;
        this.orderId = other.orderId;
        this.payId = other.payId;
        this.info = other.info;
        this.errorMsg = other.errorMsg;
        this.traceId = other.traceId;
        this.totalCount = other.totalCount;
        this.position = other.position;
        this.state = other.state;
        this.sysTime = other.sysTime;
        this.isRequest = other.isRequest;
    }
}
