package com.dc.angry.api.bean.pay;

/**
 * Kind of a configured product, indexed by the config's product_type: 0 consumable, 1
 * non-consumable, 2 subscription. Only consumables are consumed on the platform after a pay.
 */
public enum SdkProductType {
    CONSUME,
    NON_CONSUME,
    SUBSCRIPTION
}
