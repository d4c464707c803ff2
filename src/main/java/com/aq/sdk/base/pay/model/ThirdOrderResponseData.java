/*
 * getChannelPayInfo copies orderId into the PayInfo; toString leaves out code and tips.
 */
package com.aq.sdk.base.pay.model;

import java.util.Map;

/**
 * 下单返回：订单号、服务端价格（分）与币种、附加参数（payUrl、payCode）
 */
public class ThirdOrderResponseData {
    public String orderId;
    public int price;
    public String currencyCode;
    public Map<String, String> extraParam;
    public String code;
    public String tips;

    @Override
    public String toString() {
        return "ThirdOrderResponseData{orderId=" + orderId + ", price=" + price + ", currencyCode=" + currencyCode
                + ", extraParam=" + extraParam + "}";
    }
}
