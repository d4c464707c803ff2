/*
 * Price helpers for products: the amount text of a price, and the amount and currency an order
 * reports.
 */
package com.dc.angry.utils.common;

import android.text.TextUtils;

import com.dc.angry.base.arch.tuple.Tuple2;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceUtil {

    /**
     * Rounded to two decimals without trailing zeros: 1.99 gives "1.99", 120.0 gives "120".
     */
    public static String price(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The store's amount and currency when both are known, otherwise the configured ones.
     */
    public static Tuple2<Float, String> amount(float configAmount, String remoteAmount, String configCurrency, String remoteCurrency) {
        if (!TextUtils.isEmpty(remoteAmount) && !TextUtils.isEmpty(remoteCurrency)) {
            try {
                return new Tuple2<>(Float.parseFloat(remoteAmount.trim()), remoteCurrency);
            } catch (NumberFormatException ignored) {
            }
        }
        return new Tuple2<>(configAmount, configCurrency);
    }
}
