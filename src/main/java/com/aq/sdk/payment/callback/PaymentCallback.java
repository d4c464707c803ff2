/*
 * PaymentManager relays the chosen route here: channel pay, another payment, cancel, or finish.
 */
package com.aq.sdk.payment.callback;

import com.aq.sdk.payment.model.Payment;

/**
 * 支付方式选择结果
 */
public interface PaymentCallback {
    void googlePay();

    void otherPay(Payment payment);

    void cancelPay();

    void finishPay();
}
