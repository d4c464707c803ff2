/*
 * Pay-centre reply to an order check: the checked order.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeData;
import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;

public class CheckOrderData extends CodeLikeData<OrderIdOnly> {
}
