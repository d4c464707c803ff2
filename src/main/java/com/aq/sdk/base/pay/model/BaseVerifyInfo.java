package com.aq.sdk.base.pay.model;

/**
 * 订单校验参数基类
 */
public class BaseVerifyInfo {
}
