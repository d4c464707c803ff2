/*
 * Holds the identifiers and names the client shares with its server side: channel IDs for payment
 * and login, social platform IDs, a few integer codes, HTTP header names and service and endpoint
 * paths. Everything is a compile-time constant in a nested interface, so values are copied into
 * the classes that read them and changing one needs those classes rebuilt. No type here holds
 * state or runs logic; callers pick a constant and send or compare it as it stands.
 */
package com.dc.angry.base.global.constants;

public interface CONST_SERVER {
    // 第三方sdk，支付渠道和登录渠道id
    interface channeTypeId {
        String nowgg = "537";
        String honor_overseas = "538";
        String bilibili = "539";
        String taptap = "540";
        String d4399 = "542";
        String ly233 = "544";
        String douyin = "552";
        String _360 = "513";
        String xiaomi = "502";
        String facebook = "501";
        String soha = "503";
        String cmge = "504";
        String cmge_union = "532";
        String bytedance = "505";
        String lenovo = "506";
        String vivo = "507";
        String huawei = "508";
        String huawei_oversea = "518";
        String xiaomi_oversea = "509";
        String oppo = "510";
        String meizu = "511";
        String meitu = "512";
        String vkontakte = "514";
        String kuaikan = "515";
        String google = "516";
        String amazongoogle = "553";
        String uc = "517";
        String tencent = "519";
        String twitter = "520";
        String baidu = "523";
        String samsung = "525";
        String xinrong = "530";
        String migu = "531";
        String tanwan = "529";
        String wechat = "535";
        String qq = "534";
        String KU_CHANG = "560";
        String KU_CHANG_OVERSEA = "562";
        String mumu = "559";
        String leidian = "558";
        // 荣耀
        String honor_china = "549";
        String hykb = "551";
        String dianchu = "100";
    }

    /**
     * The same platform has a different number here than in channeTypeId, for example google is
     * "105" here and "516" there, so the two sets are not interchangeable; these IDs all sit in
     * the 100s.
     */
    interface socialTypeId {
        String kuaikan = "117";
        String uc = "120";
        String _360 = "119";
        String xiaomi = "110";
        String xiaomi_oversea = "118";
        String oppo = "109";
        String vkontakte = "103";
        String vkontakte_rustore = "172";
        String a3lgoogle = "176";
        String facebook = "101";
        String twitter = "102";
        String gamecenter = "104";
        String downjoy = "108";
        String lenovo = "107";
        String huawei = "106";
        String huawei_oversea = "136";
        String cmge = "134";
        String cmge_union = "147";
        String soha = "135";
        String samsung = "111";
        String bytedance = "130";
        String aliyun = "128";
        String baidu = "112";
        String meitu = "114";
        String meizu = "115";
        String tencent = "116";
        String naver = "131";
        String razer = "133";
        String wechat = "132";
        String google = "105";
        String ap = "121";
        String migu = "145";
        String tanwan = "143";
        String xinrong = "144";
        String google_pgs = "149";
        String google_pgs_recall = "189";
        String wechat_share = "161";
        String d4399 = "162";
        String qq = "152";
        String bilibili = "157";
        String taptap = "159";
        String ly233 = "164";

        String douyin = "175";
        // 荣耀
        String honor_overseas = "155";
    }


    /**
     * Four-digit values, apart from the six-digit numbers in CONST_ERROR, so the two sets cannot
     * collide.
     */
    interface code {
        int PAY_SYNC_RETRY = 2016;
        int PAY_ITEM_ABNORMAL = 2015;
        int PAY_ORDER_PENDING = 2025;
    }

    /**
     * HTTP treats header names without regard to case, so the mixed casing here, from "Gw-Token"
     * to "sdk-device-id", does not change which header is meant, though a plain string lookup in a
     * map still needs the exact form.
     */
    interface gwHeader {
        String GW_APP_ID = "App-Id";
        String GW_APP_KEY = "App-Key";
        String AUTHORIZATION = "Authorization";
        String GW_CLIENT_IP = "Client-Ip";
        String Client_Req_Time = "Client-Req-Time";
        String GW_TOKEN = "Gw-Token";
        String GW_KEY = "Gw-Key";
        String GW_NONCE = "Gw-Nonce";
        String GW_PLUGIN = "Gw-Plugin";
        String GW_INFO = "Gw-Info";
        String GW_CODE = "Gw-Code";
        String GW_HEARTBEAT = "Gw-Heartbeat";
        String GW_ONE_WAY = "Gw-Oneway";
        String GW_COMPRESS_TYPE = "Gw-Compress-Type";
        String GW_DATA_HANDLE_TYPE = "Gw-Datahandle-Type";
        String GW_STORAGE = "Gw-Storage";
        String GW_ACCEPT_COMPRESS_TYPE = "Gw-Accept-Compress-Type";
        String GW_HTTP_PATH = "Http-Path";
        String GW_C_PUB = "Gw-Cpub";
        String GW_S_PUB = "Gw-Spub";
        String GW_TRACE_ID = "Trace-Id";
        String GW_REQUEST_TS = "X-Request-Ts";
        String GW_REGION_ID = "Logical-Region-Id";
        String GW_SDK_REGION_ID = "Gw-SDK-Logical-Region-Id";
        String GW_GAME_ID = "Game-Id";
        // 零售ID
        String GW_RETAIL_ID = "Retail-Id";
        String SDK_BZS_VERSION = "SDK-Version";
        String EVENT_PAYLOAD = "Event-Payload";
        String SDK_GATEWAY_ADDR = "sdk-gateway-addr";
        String SDK_DEVICE_ID = "sdk-device-id";

        String SDK_OS_TYPE = "SDK-OS-TYPE";
        String API_USER_CENTER_VERSION = "Api-Gateway-Path";
    }

    /**
     * S_PATH_ values are single segments with no slash; H_PATH_ values are mostly multi-segment,
     * and a few begin with a slash, such as "/sync/Honor" next to "sync/Bazaar", so code joining
     * them to a base must handle both forms.
     */
    interface gwPath {
        String S_PATH_HEALTH_CHECK = "healthcheck";
        String S_PATH_ERR_AGENT = "sdkerr";
        String S_PATH_UCENTER_V4 = "usercenter-v4";
        String S_PATH_UCENTER = "usercenter";
        String S_PATH_TRANSLATION = "translation";
        String S_PATH_ADTRACE = "adtrace.v2";
        String S_PATH_APP_ROUTE = "approute";

        String S_PATH_APP_ROUTE_1 = "region_router";

        String S_PATH_DEVICE_PUSH = "devicepush";
        String S_PATH_3PART_CENTER = "thirdpartcenter";
        // anti-addiction
        String S_PATH_ANTI_ADDICTION = "anti-addiction";

        /**
         * The _TRAEFIK variants spell the same word with underscores, so "anti-addiction" becomes
         * "anti_addiction" here; one does not stand in for the other.
         */
        String S_PATH_ANTI_ADDICTION_TRAEFIK = "anti_addiction";
        String S_PATH_OLD_PCENTER = "transcenter";
        //ping
        String S_HTTP_PATH_HEALTH_CHECK = "ping";

        String S_PATH_TRANSLATION_GATWAY = "translation";
        String H_PATH_GET_ROUTE_TCP_ONLY = "GetRegionRoute";
        // 获取路由
        String H_PATH_GET_ROUTE_BOTH_1 = "guide/GetGuideAndRegion";
        //获取路由
        String H_PATH_GET_ROUTE_BOTH_2 = "approuter/GetRegionRouterByAppKey";
        //获取路由
        String H_PATH_GET_ROUTE_BOTH = "GetAppKeyInfo";

        String H_PATH_PROXYTRANS = "translation/ProxyTrans";
        // 海外 amazon支付同步单
        String H_PATH_SYNC_AMAZON = "/sdk/order/validate/amazon";
        /**
         * Most sync routes start with "sync/", but the Amazon route above and the RuStore route
         * below sit under "sdk/order/validate/", so no shared prefix can be assumed.
         */
        String H_PATH_SYNC_TEST = "sync/SyncTest";
        String H_PATH_SYNC_GOOGLE = "sync/SyncGoogle";
        // 华为支付同步单
        String H_PATH_SYNC_HUAWEI = "sync/HuaWei";
        //  海外荣耀支付同步单
        String H_PATH_SYNC_HONOR = "/sync/Honor";
        // 国内荣耀支付同步单
        String H_PATH_SYNC_HONOR_CHINA = "/sync/Honor";
        // Bazaar支付同步单
        String H_PATH_SYNC_BAZAAR = "sync/Bazaar";
        String H_PATH_SYNC_VERSION = "sync/SyncVersionReview";
        // rustore支付同步单
        String H_PATH_SYNC_RUSTORE = "sdk/order/validate/rustore";
        /**
         * Account routes share the "usercenter/client/" prefix; the S_PATH_ user center names
         * above are single segments and do not include it.
         */
        String H_PATH_LOGINV4_CHANNEL = "usercenter/client/ThirdLogin";
        // 账号设备登录
        String H_PATH_LOGINV4_DEVICE = "usercenter/client/LoginDevice";
        // 渠道登录
        String H_PATH_LOGINV4_SOCIAL = "usercenter/client/SocialLogin";

        String H_PATH_LOGINV4_QUICK_LOGIN = "usercenter/client/FastLogin";

        String H_PATH_LOGINV4_BIND = "usercenter/client/SocialBind";
        String H_PATH_DEVICE_PUSH = "/device_push";
        String H_PATH_LOGINV4_GET_BIND_LIST = "usercenter/client/SocialListThirdAccount";
        String H_PATH_SEND_DETAIL_AUTH = "usercenter/client/SendRetailAuth";

        String H_PATH_SYNC_NOWGG = "sync/nowgg";
        String H_PATH_SYNC_TENCENT = "sync/Tencent";

        // samsung_orin支付同步单
        String H_PATH_SYNC_SAMSUNG_ORIN = "sync/SamsungOrin";

        // flexion
        String H_PATH_SYNC_FLEXION = "sync/Flexion";

        String H_PATH_SYNC_ONESTORE = "sync/OneStoreSdk";

        String H_PATH_UPDATE_ORDER = "sync/UpdateSp";
        String H_PATH_SYNC_XIAOMI_BILLING = "/sync/SyncXiaoMiOverseas";
        /**
         * This is the bare "sync" segment, the same word the sync routes above use as their
         * prefix.
         */
        String H_PATH_OLD_PCENTER_ORDER = "sync";

        String H_PATH_DEVICE_PUSH_2 = "token/SaveToken";
        String S_PATH_DEVICE_PUSH_TRAEFIK = "device_push";
        String S_PATH_UCENTER_TRAEFIK_V4 = "user_center_v4";

        String S_PATH_3PART_CENTER_TRAEFIK = "third_part_service";
        String H_PATH_SYNC_MYCARD = "sync/MyCard";

        // 下单
        String H_PATH_CREATE_ORDER = "order/CreateOrder";
        /**
         * Order creation and queries live under "order/", apart from the "sync/" routes.
         */
        String H_PATH_QUERY_ORDER = "order/QueryOrder";
        // 根据sp查订单
        String H_PATH_QUERY_ORDER_SP = "order/QueryOrderStatusSpOrderId";
        String S_PATH_THIRD_PART_TOKEN = "thirdpartcenterToken";

    }
}
