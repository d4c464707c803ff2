package com.dc.angry.api.service.external;

import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * Pays for a game product through a pay channel, answering the paid order; also the discount and
 * auto-consume listeners, the notify url and the products' localized prices. Failures are PayEx
 * values made by PayExFactory, each with a fixed 906xxx code.
 */
public interface IPayService {

    ITask<PayOrderInfo> pay(ClientProduct clientProduct, Role role, String payload, Map<String, Object> bigDataPayload);

    ITask<PayOrderInfo> payAfterCheckUnconsumedOrder(ClientProduct clientProduct, Role role, String payload, Map<String, Object> bigDataPayload);

    void registerDiscountListener(Action1<List<DiscountInfo>> listener);

    void registerAutoConsumeListener(Action1<List<PayOrderInfo>> listener);

    ITask<PayOrderInfo> consumeDiscountOrder(DiscountInfo discountInfo, Role role, String payload);

    void setNotifyUrl(String url);

    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    /** The product the game asks to pay for. */
    class ClientProduct {
        public String productId;
        public String productName;
    }

    /** The game role a pay or a push registration is made for. */
    class Role {
        public String roleId;
        public String roleName;
        public String serverId;
        public String roleLevel;
        public String label;
        public String roleVipLevel;
        public String showId;
    }

    /** A subscription's purchase state. */
    class PurchaseStatus {
    }

    /** One answer of the subscription purchases monitor: code 0 is success. */
    class SubsPurchaseResult {
        public int code;
        public String message;
    }

    enum PayExFactory implements IExFactory<PayEx> {
        PAY_PARAM_ERROR(906001, "支付参数错误"),
        PAY_NOT_LOGIN(906002, "用户未登录"),
        PAY_QUERY_UNCONSUMED_ERROR(906004, "查询未消耗订单失败"),
        PAY_PRODUCT_UNCONSUMED(906005, "该商品存在未消耗订单"),
        PAY_CREATE_PCENTER_ERROR(906007, "支付中心创建订单失败"),
        PAY_CREATE_TOKEN_ERROR(906008, "创建订单时登录凭证失效"),
        PAY_CREATE_GATEWAY_ERROR(906009, "创建订单时网关请求失败"),
        PAY_PURCHASE_ERROR(906010, "第三方支付失败"),
        PAY_PURCHASE_CANCELED(906011, "用户取消了第三方支付"),
        PAY_CHECK_PCENTER_ERROR(906012, "支付中心校验订单失败"),
        PAY_CHECK_TOKEN_ERROR(906013, "校验订单时登录凭证失效"),
        PAY_CHECK_GATEWAY_ERROR(906014, "校验订单时网关请求失败"),
        PAY_CHECK_PRODUCT_ABNORMAL(906015, "订单商品异常"),
        PAY_CHECK_PURCHASE_PENDING(906017, "订单待处理"),
        PAY_DISCOUNT_STATUS_ERROR(906020, "积分订单状态错误"),
        PAY_OPERATE_NOT_SUPPORT(906998, "不支持该操作"),
        PAY_UNKNOWN(906999, "SDK发生了未知异常"),
        ;

        private final int code;
        private final String message;

        PayExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public PayEx create() {
            return create((Throwable) null);
        }

        @Override
        public PayEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public PayEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public PayEx create(Throwable cause, Integer subCode, String subMessage) {
            return new PayEx(message, code, cause, subCode, subMessage);
        }
    }

    class PayEx extends DcEx {
        private PayEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }
}
