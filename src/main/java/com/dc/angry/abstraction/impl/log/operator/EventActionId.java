/*
 * Groups string constants that name tracked events into nested interfaces by area: payment,
 * initialization, app lifecycle, cold launch, login, ads, email, a service log entry and PlayFab.
 * Every field is implicitly public static final and a compile-time constant. Their values are
 * therefore inlined into referencing classes, and a changed value only takes effect where those
 * classes are recompiled. Payment codes run from pay_1000 to pay_1031, with pay_1996 to pay_1999
 * as totals. Init codes run from init_2000 to init_2012, with init_2000 declared last.
 */
package com.dc.angry.abstraction.impl.log.operator;

/**
 * Declares no methods and serves only as a namespace; constants are reached through nested names
 * such as EventActionId.pay.not_login.
 */
public interface EventActionId {
    ///支付流程埋点
    interface pay {
        //公共参数错误
        String param_error = "pay_1000";

        //没有登录就进入支付
        String not_login = "pay_1001";

        //启动支付
        String pay_process_start = "pay_1002";

        //终端未安装支付客户端，引起支付失败
        String client_not_install = "pay_1003";

        //连接三方支付
        String start_connect_third = "pay_1004";

        //连接三方支付错误
        String connect_third_failed = "pay_1005";

        //开始查询未消耗订单
        String start_query_unconsumed_order = "pay_1006";

        //查询未消耗订单错误
        String query_unconsumed_order_failed = "pay_1007";

        //存在未消耗订单
        String exist_unconsumed_order = "pay_1008";

        //创建订单
        String start_create_order = "pay_1009";

        //创建订单成功
        String create_order_success = "pay_1010";

        //创建订单错误
        String create_order_failed = "pay_1011";

        //开始三方支付
        String start_third_pay = "pay_1012";

        //三方支付成功
        String third_pay_success = "pay_1013";

        //三方支付失败
        String third_pay_failed = "pay_1014";

        //三方支付取消
        String third_pay_canceled = "pay_1015";

        //开始校验订单
        String start_check_order = "pay_1016";

        //校验订单成功
        String check_order_success = "pay_1017";

        //校验订单失败
        String check_order_failed = "pay_1018";

        //开始消耗三方订单
        String start_consume_third_order = "pay_1019";

        //消耗三方订单失败
        String consume_third_order_failed = "pay_1020";

        //消耗三方订单成功
        String consume_third_order_success = "pay_1021";

        //消耗流程开始
        String consumed_process_start = "pay_1022";

        //开始第二次查询未消耗订单
        String consumed_start_query_unconsumed_order = "pay_1023";

        //第二次查询未消耗订单错误
        String consumed_query_unconsumed_order_failed = "pay_1024";

        //第二次查询为0
        String consumed_not_exist_unconsumed_order = "pay_1025";

        //开始查询未消耗订单
        String start_check_unconsumed_order = "pay_1026";

        //查询未消耗订单成功
        String check_unconsumed_order_success = "pay_1027";

        //查询未消耗订单失败
        String check_unconsumed_order_fail = "pay_1028";

        //三方应用外支付成功
        String third_pay_outapp_success = "pay_1029";

        //获取本地价格成功
        String get_local_price_success = "pay_1030";

        //获取本地价格失败
        String get_local_price_fail = "pay_1031";

        //支付统计，最终的错误
        String pay_process_failed = "pay_1999";

        //支付统计，支付成功
        String pay_process_success = "pay_1998";

        //支付统计，完成消耗，流程执行完成
        String consumed_process_success = "pay_1996";
        //支付统计，完成消耗，流程执行失败
        String consumed_process_failed = "pay_1997";

        //自动消耗回调
        String pay_process_autoconsume_callback = "pay_autoconsume_callback";

        //自动消耗回调注册
        String pay_process_autoconsume_register = "pay_autoconsume_register";

        //自动消耗开始
        String pay_process_autoconsume_start = "pay_autoconsume_start";

        //自动消耗结束
        String pay_process_autoconsume_end = "pay_autoconsume_end";

        //优惠注册
        String pay_process_discount_register = "pay_discount_register";

        //优惠启动
        String pay_process_discount_start = "pay_discount_start";

        //优惠失败
        String pay_process_discount_failed = "pay_discount_failed";

        //优惠回调
        String pay_process_discount_callback = "pay_discount_callback";

        //优惠状态错误
        String pay_process_discount_error = "pay_discount_status_error";

        //优惠成功
        String pay_process_discount_success = "pay_discount_success";

        //自动消耗空
        String pay_process_autoconsume_empty = "pay_autoconsume_empty";
    }

    ///初始化
    interface init {
        //基础初始化结束
        String init_base_end = "init_2001";
        //网关初始化请求成功
        String init_gateway_success = "init_2002";
        //网关初始化请求失败
        String init_gateway_failed = "init_2003";
        //初始化完成
        String init_finish = "init_2004";
        //开始初始化SDK
        String init_initializeSDK_start = "init_2005";
        //初始化SDK成功
        String init_initializeSDK_success = "init_2006";
        //初始化SDK出现错误
        String init_initializeSDK_failed = "init_2007";
        //开始初始化Merge
        String init_initializeSDKWithMigrate_start = "init_2008";
        //Merge初始化成功
        String init_initializeSDKWithMigrate_success = "init_2009";
        //Merge初始化失败
        String init_initializeSDKWithMigrate_failed = "init_2010";
        //游戏网关初始化成功
        String init_game_gateway_success = "init_2011";
        //游戏网关初始化失败
        String init_game_gateway_failed = "init_2012";

        //开始初始化
        String init_start = "init_2000";
    }

    /**
     * App lifecycle ids carry no number; each value is identical to its field name.
     */
    interface app {
        String app_enter_background = "app_enter_background";
        String app_enter_foreground = "app_enter_foreground";
        String app_destroy = "app_destroy";
        String app_anr = "app_anr";
    }

    //冷启动
    interface launch {
        //启动开始
        String launch_start = "launch_3000";
        //界面可见
        String launch_visible = "launch_3001";
    }

    //登录
    interface login {

        /**
         * Naming is mixed in this group: most values equal their field names, but login_token
         * holds "tokenLogin" and email_login holds "emailLogin". A search by value must therefore
         * use the camel-case form.
         */
        String dc_login_error = "dc_login_error";

        //开始登录
        String login_start = "login_start";

        //登录助手开始
        String login_helper_start = "login_helper_start";

        /**
         * Pairs with login_anti_err and login_anti_success below; that group uses the suffix err,
         * while the third-party login ids use error.
         */
        String login_anti_start = "login_anti_start";

        /**
         * The two user-state ids differ only in the login or logout suffix.
         */
        String login_userState_login = "login_userState_login";
        String login_userState_logout = "login_userState_logout";

        String login_anti_err = "login_anti_err";
        String login_anti_success = "login_anti_success";

        //登录助手成功
        String login_helper_success = "login_helper_success";

        //第三方登录错误
        String login_third_error = "login_third_error";

        //第三方账号登录成功
        String login_third_success = "login_third_success";

        //第三方登录开始
        String login_third_start = "login_third_start";

        //Token登录
        String login_token = "tokenLogin";


        //邮箱登录
        String email_login = "emailLogin";

        //登录成功
        String login_success = "login_success";

        //登录失败
        String login_err = "login_err";
    }


    /**
     * Ad ids have no numeric code; the admob_ entries at the end form a separate subset marked by
     * their prefix.
     */
    interface ad {
        //广告加载
        String ad_load = "ad_load";
        /**
         * Pairs with ad_load; no load-failure id is declared in this group.
         */
        String ad_load_success = "ad_load_success";


        String ad_cache = "ad_cache";
        String ad_play_start = "ad_play_start";
        String ad_play_finish = "ad_play_finish";

        /**
         * Completes the play set with ad_play_start and ad_play_finish.
         */
        String ad_play_cancel = "ad_play_cancel";

        /**
         * The following ids cover preload, expiry check, status change, consent, privacy, price
         * and show stages, each value equal to its field name.
         */
        String ad_start_preload = "ad_start_preload";
        String ad_check_expired = "ad_check_expired";
        String ad_change_status = "ad_change_status";
        String ad_consent_select_result = "ad_consent_select_result";
        String ad_consent_select_error = "ad_consent_select_error";
        String ad_privacy_state = "ad_privacy_state";
        String ad_get_price = "ad_get_price";
        String ad_show_process = "ad_show_process";
        String ad_show_result = "ad_show_result";
        String ad_no_cached = "ad_no_cached";

        /**
         * Shares the ad_show_ prefix with ad_show_process and ad_show_result but is declared apart
         * from them.
         */
        String ad_show_start = "ad_show_start";

        /**
         * The admob open pair uses the suffix fail, while the PlayFab group uses failed.
         */
        String admob_ad_load_success = "admob_ad_load_success";
        String admob_ad_open_success = "admob_ad_open_success";
        String admob_ad_open_fail = "admob_ad_open_fail";
    }

    //邮箱相关错误
    interface email {
        //邮箱绑定错误
        String email_bind_error = "email_3001";

        //旧邮箱校验错误
        String email_check_old_email_error = "email_3002";

        //修改邮箱错误
        String email_change_email_error = "email_3003";


        //重置密码错误
        String email_reset_password_error = "email_3004";

        //获取邮箱绑定列表错误
        String email_get_email_bind_list_error = "email_3005";
        //检查邮箱认证状态错误
        String email_get_check_email_bind_error = "email_3006";
        //获取用户信息错误
        String email_get_user_info_error = "email_3007";

        /**
         * Lowest email code, though declared last; email codes cover 3000 to 3007 with no gaps.
         * email_3001 and launch_3001 differ only by prefix, so the prefix is needed to tell them
         * apart.
         */
        String email_verity_code_error = "email_3000";
    }

    /**
     * Holds a single id whose value equals its field name.
     */
    interface service {
        String log_service = "log_service";
    }

    ///playfab相关
    interface playFab {
        /**
         * PlayFab ids come in success and failed pairs for login and for getting, updating and
         * deleting user data.
         */
        String playfab_login_success = "playfab_login_success";
        String playfab_login_failed = "playfab_login_failed";

        String playfab_get_user_data_success = "playfab_get_user_data_success";
        String playfab_get_user_data_failed = "playfab_get_user_data_failed";
        //角色数据上传成功
        String playfab_update_user_data_success = "playfab_update_user_data_success";
        //角色数据上传失败
        String playfab_update_user_data_failed = "playfab_update_user_data_failed";

        /**
         * The delete pair closes the group; every PlayFab value matches its field name exactly.
         */
        String playfab_delete_user_data_success = "playfab_delete_user_data_success";
        String playfab_delete_user_data_failed = "playfab_delete_user_data_failed";


    }
}
