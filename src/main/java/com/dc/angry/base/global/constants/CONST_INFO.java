/*
 * Groups string constants under three headings: a log prefix and type labels, key names for event
 * metadata, and trace codes for steps in getting product data.
 */
package com.dc.angry.base.global.constants;

public interface CONST_INFO {
    interface log_tag {

        String SDK = "SDK-B-Z-S: ";
        String TYPE_CRASH = "type_crash";
        String TYPE_ANR = "type_anr";
        String TYPE_INTERACTION = "type_interaction";
        String TYPE_NETWORK_BROKEN = "type_network_broken";
        String TYPE_NETWORK_CONTEXT = "type_network_context";

        // 1、crash数据
        String VITAL_CRASH = "vital_type_crash";
        // 2、ANR数据
        String VITAL_ANR = "vital_type_anr";
        String VITAL_ANR_ID = "anr";

    }

    interface event_meta {
        String ERROR_CODE = "err_code";
        String ERROR_INFO = "err_info";

        String PLATFORM = "platform";
        String IS_REPEAT = "isRepeat";
        String ORDER_ID = "orderId";
        String SERVER_ID = "server_id";
        String ROLE_ID = "role_id";
    }

    /**
     * Codes run from trace_1000 at the start to trace_1999 on success, with trace_1998 for a local
     * result; the failures between are grouped by tens, 100x Google, 102x Bazaar, 103x Flexion,
     * 104x Huawei.
     */
    interface trace_code {
        String ANY_GET_PRODUCT_START = "trace_1000";

        String GOOGLE_GET_PRODUCT_NIL = "trace_1001";
        String GOOGLE_GET_PRODUCT_EXCEPTION = "trace_1002";
        String GOOGLE_GET_PRODUCT_CONFIG_NOT_MATCH = "trace_1003";

        String BAZAAR_GET_PRODUCT_EXCEPTION = "trace_1021";
        String HUAWEI_OVERSEA_GET_PRODUCT_EXCEPTION = "trace_1041";
        String HUAWEI_HOME_GET_PRODUCT_EXCEPTION = "trace_1042";
        String FLEXION_GET_PRODUCT_EXCEPTION = "trace_1031";

        String ANY_GET_PRODUCT_SUCCESS = "trace_1999";

        String ANY_GET_PRODUCT_FROM_LOCAL = "trace_1998";

    }
}
