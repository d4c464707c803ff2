/*
 * Pay-centre reply to order/QueryOrderStatusSpOrderId.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeData;
import com.dc.angry.api.bean.service.pay.data.OrderStatus;

/**
 * Only narrows CodeLikeData's data to OrderStatus; success is still judged by code.
 */
public class QueryOrderStatusData extends CodeLikeData<OrderStatus> {
}
