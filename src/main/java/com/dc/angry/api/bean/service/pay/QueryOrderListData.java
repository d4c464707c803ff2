/*
 * Pay-centre reply to order/QueryOrder: the orders found.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeData;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;

import java.util.List;

/**
 * Here data is a wrapper object rather than the list itself; the orders sit under its order_info
 * key.
 */
public class QueryOrderListData extends CodeLikeData<QueryOrderListData.Data> {

    public static class Data {
        private List<OrderInfo> order_info;

        /**
         * The accessor names carry the order_info key name, which the JSON mapping relies on.
         */
        public List<OrderInfo> getOrder_info() {
            return order_info;
        }

        public void setOrder_info(List<OrderInfo> order_info) {
            this.order_info = order_info;
        }
    }
}
