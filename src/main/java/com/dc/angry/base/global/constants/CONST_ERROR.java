/*
 * Defines the numeric error codes and the field names that errors are reported with, split into
 * four sets by range: code_main from 901001 to 914003, code_sub from 801001 to 899005,
 * code_special at 998xxx and code_common at 999xxx. The ranges do not overlap, so a code alone
 * tells which set it came from. Every member is a compile-time constant of a nested interface, so
 * its value is copied into each class that reads it, and a renumbered code only takes effect in
 * classes that are recompiled.
 */
package com.dc.angry.base.global.constants;

public interface CONST_ERROR {
    /**
     * String names for the parts of an error record: main code and message, sub-code and
     * sub-message, plus payload, trace id and stack. Renaming one changes what every reader of
     * that record must look for.
     */
    interface key {
        String message = "message";
        String code = "code";
        String subCode = "sub_code";
        String subMessage = "sub_message";
        String payload = "payload";
        String traceId = "trace_id";
        String stack = "stack";
    }

    /**
     * Codes read as 9MMNNN, where MM picks the module and NNN the case: 01 login, 02 account, 03
     * ad, 04 gateway, 05 package init, 06 pay, 07 share, 08 auth, 09 customer service, 10 net, 11
     * translate, 12 push, 13 cloud storage, 14 app update. For example 906011 is module 06, case
     * 011, pay_platform_purchase_canceled.
     */
    interface code_main {
        /********** C端引擎:登录模块 *************/
        int login_social_cancel = 901002;
        int login_social_error = 901001;
        int login_ucenter_error = 901003;
        int login_gateway_error = 901004;
        int login_authenticate_error = 901005;

        int login_account_unregister = 901006;
        int login_redundant_call_login_error = 901007;
        int login_third_channel_init_ing = 901008;
        int login_third_channel_init_error = 901009;

        /**
         * The 999 slot in each module is its catch-all, here 901999 for login; numbered cases stop
         * well short of it, so a new case takes the next free number and leaves 999 alone.
         */
        int login_unknown_error = 901999;

        /********** C端引擎:账号模块 *************/
        int account_user_not_login = 902001;
        int account_ucenter_error = 902002;
        int account_refresh_token_empty = 902003;

        int account_session_token_invalid = 902004;
        int account_gateway_error = 902005;
        int account_platform_not_found = 902006;
        int account_social_error = 902007;
        int account_social_canceled = 902008;
        int account_email_verity_code_error = 902009;
        int account_email_bind_error = 902010;
        int account_check_oldmail_error = 902011;
        int account_change_email_error = 902012;
        int account_reset_pw_error = 902013;
        int account_get_bind_list_error = 902014;
        int account_check_email_isbind_error = 902015;
        int account_get_userinfo_error = 902016;
        int account_user_not_unregister = 902017;
        int account_user_unregister = 902018;
        int account_unregister_device_mismatch = 902019;

        int account_unknown_error = 902999;
        /********** C端引擎:分享模块 *************/
        int share_param_error = 907001;
        int share_social_error = 907002;
        int share_social_canceled = 907003;

        int share_unknown_error = 907999;
        /********** C端引擎:实名认证 *************/
        int auth_social_error = 908001;
        int auth_social_canceled = 908002;
        int auth_ucenter_error = 908003;
        int auth_gateway_error = 908004;
        int auth_token_error = 908005;

        int auth_unknown_error = 908999;
        /********** C端引擎:支付模块 *************/
        int pay_param_error = 906001;
        int pay_not_login = 906002;
        int pay_connect_platform_failed = 906003;
        int pay_query_unconsumed_failed = 906004;
        int pay_product_unconsumed = 906005;
        int pay_create_order_user_limit = 906006;

        int pay_create_order_pcenter_error = 906007;
        int pay_create_order_token_error = 906008;
        int pay_create_order_gateway_error = 906009;
        int pay_platform_purchase_error = 906010;
        int pay_platform_purchase_canceled = 906011;
        int pay_check_order_pcenter_error = 906012;
        int pay_check_order_token_error = 906013;
        int pay_check_order_gateway_error = 906014;
        int pay_check_product_abnormal = 906015;

        int pay_unconsumed_pcenter_error = 906016;
        int pay_check_purchase_pending = 906017;
        int pay_open_subs_manager_page_failed = 906018;
        int pay_query_subs_status_failed = 906019;
        int pay_consume_discount_status_error = 906020;
        int pay_purchaseId_error = 906021;
        /**
         * Pay holds 998 for an unsupported operation next to its 999 catch-all; no other module in
         * code_main uses the 998 slot.
         */
        int pay_operate_not_support = 906998;

        int pay_unknown_error = 906999;
        /********** C端引擎:客服模块 ************/
        int customer_service_not_init = 909001;
        int customer_unread_message_error = 909002;

        int customer_unknown_error = 909999;
        /********** C端引擎 *************/
        // translation
        int translate_error = 911001;

        // APP升级
        int update_app_request_error = 914001;
        int update_app_date_format_error = 914003;

        // 云存储
        int cloud_storage_data_error = 913001;

        // 推送
        int device_push_error = 912001;
        int device_push_gateway_error = 912002;

        int device_push_unknown_error = 912999;

        // 下载(File)
        int net_http_param_error = 910001;
        int net_request_failed = 910002;
        int net_download_param_failed = 910003;
        int net_download_failed = 910004;

        // 广告
        int ad_param_error = 903001;
        int ad_not_ready = 903002;
        int ad_not_permit_reward = 903003;
        int ad_playback_failed = 903004;
        int ad_user_cancel_watch = 903005;
        int ad_third_ad_sdk_error = 903006;
        int ad_show_timeout = 903007;

        int ad_unknown_error = 903999;

        // 平台 网关
        int gateway_param_error = 904001;
        int gateway_connect_failed = 904002;
        int gateway_request_failed = 904003;
        int gateway_respond_error = 904004;
        int gateway_sdk_error = 904005;
        int gateway_trafik_error = 904006;

        int gateway_unknown_error = 904999;


        // 平台 引擎安装包
        int pkg_init_failed = 905001;
        int pkg_init_protocol_denied = 905002;
    }

    /**
     * A separate 998 block for social and one-key phone login outcomes, kept apart from the
     * per-module social codes such as 901001 and 907002.
     */
    interface code_special {
        int social_error = 998001;
        int social_cancel = 998002;
        int phone_onekey_login_error = 998003;

    }

    /**
     * Finer codes in the same shape, 8MMNNN, where MM names the area: 01 encryption and
     * compression, 02 gateway routing and connection, 03 retry, 04 socket, 05 DNS, 06 ping, 07
     * HTTPS, 08 login, 09 pay, 10 init, 11 custom, 12 share, 13 ad, 14 translate, 15 push, 99
     * common.
     */
    interface code_sub {

        ///////////////////////////////--------------------------SDK通用错误码--------------------------------///////////////////////////////
        int sdk_encrypt_error = 801001;
        int sdk_decrypt_error = 801002;
        int sdk_compress_error = 801003;
        int sdk_decompress_error = 801004;

        ///////////////////////////////--------------------------SDK网关错误码--------------------------------///////////////////////////////
        /**
         * 网关错误码
         */
        int gateway_user_network_unreachable = 802001;
        int gateway_connection_failed_when_insert_queue = 802002;
        int gateway_route_region_not_found = 802003;
        int gateway_route_server_data_error = 802004;
        int gateway_route_server_data_connect_failed = 802005;
        int gateway_route_config_data_connect_failed = 802006;
        int gateway_route_data_config_error = 802007;
        int gateway_route_gateway_respond_failed = 802008;
        int gateway_gateway_degrade_protocol_timeout = 802009;
        int gateway_route_match_regions_failed = 802010;
        int gateway_route_first_match_regions_failed = 802011;
        int gateway_push_request_failed = 802012;

        /**
         * 802999 keeps the 999 catch-all pattern for the gateway connection area.
         */
        int gateway_connect_gateway_unknown_error = 802999;

        int gateway_retry_reject = 803001;
        int gateway_retry_already_exist = 803002;

        /**
         * Socket codes span 804001 to 804013 and are listed out of numeric order, so check the
         * whole group for a free number before adding one.
         */
        int gateway_sck_status_error = 804013;
        int gateway_sck_preparing = 804001;
        int gateway_sck_disconnect = 804002;
        int gateway_sck_connect_timeout = 804003;
        int gateway_sck_request_timeout = 804004;
        int gateway_sck_exchange_respond_data_error = 804005;
        int gateway_sck_send_exchange_data_error = 804006;
        int gateway_sck_request_canceled = 804007;
        int gateway_sck_push_connect_error = 804009;
        int gateway_sck_push_disconnect_from_background = 804010;
        int gateway_sck_disconnect_by_release_requester = 804011;
        int gateway_sck_disconnect_by_release_transmitter = 804012;

        /**
         * The WebSocket connect failure takes 804008 inside the socket range, while ping failures
         * get their own 806 block.
         */
        int gateway_ws_connect_failed = 804008;
        int gateway_ping_timeout = 806001;
        int gateway_ping_unknown_error = 806999;

        int gateway_dns_host_error = 805001;
        int gateway_dns_timeout = 805002;

        /**
         * HTTPS codes use 807 with 807999 as the catch-all; 807002 is listed before 807001, so
         * order here says nothing about value.
         */
        int gateway_https_request_io_error = 807002;
        int gateway_https_request_failed = 807001;
        int gateway_https_request_unknown_error = 807999;

        /**
         * The 810 block covers the start-up JSON and gateway steps and again ends in a 999
         * catch-all, 810999.
         */
        int init_json_io_error = 810001;
        int init_json_decrypt_error = 810002;
        int init_gateway_connect_failed = 810003;
        int init_unknown_error = 810999;

        int translate_param_error = 814001;

        /**
         * The 811 codes sit between init at 810 and share at 812; device push opens its own 815
         * block at 815001.
         */
        int custom_request_timeout = 811001;
        int custom_function_not_enable = 811002;
        int custom_frequent_error = 811003;
        int device_push_param_error = 815001;

        int device_push_token_error = 815002;

        ///////////////////////////////--------------------------SDK广告错误码--------------------------------//////////////////////////
        int ad_mismatch_error = 813002;
        int ad_not_cache = 813001;
        ///////////////////////////////--------------------------SDK平台错误码--------------------------------//////////////////////////
        // 软件内部状态错误
        int login_await_not_exhaust = 808003;
        int login_google_account_nil = 808001;
        int login_huawei_intent_nil = 808002;
        int login_facebook_auth_failed = 808004;
        int login_refresh_token_empty = 808005;
        int login_client_not_installed = 808006;
        int login_third_init_failed = 808007;
        int login_result_error = 808008;
        int login_network_error = 808009;
        /**
         * 支付错误码
         */
        int pay_huawei_intent_nil = 809001;
        int pay_product_id_not_found = 809002;
        int pay_product_id_nil = 809003;
        int pay_args_illegal = 809004;
        int pay_client_not_installed = 809005;
        // 软件内部状态错误
        int pay_await_not_exhaust = 809006;
        int pay_huawei_query_unknown_error = 809007;
        int pay_huawei_query_parse_error = 809008;

        int pay_connect_timeout_error = 809009;
        int pay_connect_third_service_failed = 809013;


        /**
         * 分享错误码
         */
        // 软件内部错误
        int share_await_not_exhaust = 812001;
        int share_file_not_exist = 812002;
        int share_file_too_large = 812003;
        // 软件内部错误
        int share_file_social_is_empty = 812004;

        int share_client_not_installed = 812006;
        int share_client_not_supported = 812007;
        int share_client_type_error = 812009;
        int share_client_not_opened = 812008;

        ///////////////////////////////--------------------------SDK公共错误码--------------------------------//////////////////////////

        int common_sync_method_error = 899001;

        /**
         * The 899 block holds SDK-wide cases not tied to one area, such as saving to the photo
         * album at 899002 to 899004.
         */
        int common_save_to_photo_file_exist = 899002;
        int common_save_to_photo_permission_denied = 899003;
        int common_save_to_photo_unknown_error = 899004;

        int common_param_error = 899005;
    }

    /**
     * The 999 block is the widest scope, for general errors bound to no module; 999999 is its
     * catch-all and the highest code in this interface.
     */
    interface code_common {
        int common_method_sync_error = 999001;
        int common_third_error = 999002;
        int common_trying_too_often_error = 999003;
        int common_ave_to_photo_error = 999004;

        int common_unknown_error = 999999;
    }
}
