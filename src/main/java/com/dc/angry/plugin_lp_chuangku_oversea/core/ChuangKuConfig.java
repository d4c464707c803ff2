/*
 * Holds the plugin's product configuration as a map from string keys to ProductItem entries.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.bean.pay.ProductItem;

import java.util.Map;

public class ChuangKuConfig {
    /**
     * fastjson fills this field from the JSON key product_map.
     */
    @JSONField(name = "product_map")
    private Map<String, ProductItem> productMap;

    public Map<String, ProductItem> getProductMap() {
        return productMap;
    }

    public void setProductMap(Map<String, ProductItem> productMap) {
        this.productMap = productMap;
    }
}
