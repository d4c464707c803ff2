/*
 * Pay-centre reply to order/CreateOrder: the order id and its extra.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeData;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;

public class CreateOrderData extends CodeLikeData<OrderIdWithExtra> {
}
