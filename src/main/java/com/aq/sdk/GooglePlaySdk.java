/*
 * Runs Google Play in-app billing for the game: it connects a billing client, launches a purchase
 * for a pay request, sends each resulting purchase to the server for verification, then consumes
 * it and reports the outcome. initSdk connects and caches product details. pay hands the request
 * to PaymentManager, whose googlePay callback creates an order on the client or reads one made by
 * the server, then looks up the live SkuDetails and launches the billing flow with the order id
 * attached. Both onPurchasesUpdated and queryPurchase feed sendPurchaseDataToServer. Its
 * CheckOrderTask result is stored in checkOrderCode, and consume then uses it to pick the
 * callback. The connected, entergame, initSearch and extraData fields and the inherited payInfo
 * are shared across these asynchronous callbacks.
 */
package com.aq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.aq.sdk.adapter.BaseChannelSdkAdapter;
import com.aq.sdk.base.BaseLibManager;
import com.aq.sdk.base.constants.CommonConstants;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.model.SdkConfig;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;
import com.aq.sdk.base.utils.CommonUtils;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.file.SpUtil;
import com.aq.sdk.base.utils.gson.GsonFactory;
import com.aq.sdk.google.AgeDialog;
import com.aq.sdk.google.AgeTipDialog;
import com.aq.sdk.google.SkuDetailUtil;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.itfaces.IActivityCallback;
import com.aq.sdk.itfaces.IEnterGameListener;
import com.aq.sdk.itfaces.IOrderFailCallBack;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.model.UserRoleInfo;
import com.aq.sdk.payment.PaymentManager;
import com.aq.sdk.payment.callback.PaymentCallback;
import com.aq.sdk.payment.model.Payment;
import com.aq.sdk.plug.AppPay;
import com.aq.sdk.plug.AppUser;
import com.aq.sdk.task.CheckOrderTask;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GooglePlaySdk extends BaseChannelSdkAdapter {

    static final String TAG = GooglePlaySdk.class.getSimpleName();

    // 本渠道名
    public static final String PAY_SDK_NAME = "google";
    /**
     * Static finals are evaluated once, when the class is initialised, so AbSdkImpl must already
     * know its host before GooglePlaySdk is first touched.
     */
    public static final String BASE_URL = AbSdkImpl.getInstance().getHost();
    /**
     * Verification endpoint handed to CheckOrderTask, shaped as host + "/sdk/business/callback/" +
     * app id + "/google".
     */
    public static final String CALLBACK_URL = BASE_URL + "/sdk/business/callback/" + AbSdkImpl.getInstance().getSdkAppId() + "/" + PAY_SDK_NAME;

    /**
     * Created lazily by the first getInstance call and shared afterwards; the constructor is
     * private so no other instance exists.
     */
    private static GooglePlaySdk instance;
    /**
     * Rebuilt on every connection() call, always with purchasesUpdatedListener attached, so
     * purchase results always reach the same handler.
     */
    private BillingClient billingClient;
    private Activity mContext;
    /**
     * Set to true only when setup finishes with OK and back to false on disconnect; googlePay
     * refuses to start a purchase while it is false.
     */
    private boolean connected = false;
    /**
     * Becomes true on the first enterGame callback that arrives while connected; after that,
     * onStart re-runs queryPurchase.
     */
    private boolean entergame;
    /**
     * Details from the most recent live query in googlePay(ThirdOrderResponseData);
     * getDkuDetailsForPayCode checks it before the cached list.
     */
    private SkuDetails skuDetail;
    private List<SkuDetails> skuDetailsList;//因为商品Id在这里需要的，所以加个成员变量，用于查询商品详细信息
    public UserRoleInfo extraData;//记录角色信息
    /**
     * Written by the CheckOrderTask success callback just before consume, and read inside the
     * consume callback.
     */
    private String checkOrderCode;
    /**
     * Cleared by pay and set by queryPurchase; its negation is passed to CheckOrderTask as
     * initCity.
     */
    private boolean initSearch;

    private boolean callbackCurrencySwitch = false;//是否回调cp货币信息开关，默认不开启

    private GooglePlaySdk() {
        super(PAY_SDK_NAME);
    }

    public static GooglePlaySdk getInstance() {
        if (instance == null) {
            instance = new GooglePlaySdk();
        }
        return instance;
    }

    @Override
    public void initSdk(Activity activity, SdkConfig sdkConfig) {
        // The activity must be stored before connection(), because the BillingClient builder and
        // later launchBillingFlow both use it.
        mContext = activity;
        LogUtil.iT(TAG, "initChannelSDK");
        callbackCurrencySwitch = CommonUtils.getOpen(sdkConfig.getInt("openCurrencyListener"));

        // Passing true makes a successful setup also register the activity callback and load
        // product details; reconnects pass false and skip both.
        connection(true);

        AppUser.getInstance().setEnterGameListener(new IEnterGameListener() {
            @Override
            public void enterGame(UserRoleInfo info) {
                // A role entered before billing setup finishes is not recorded, and its pending
                // purchases are not queried until a later enterGame or onStart.
                if (connected) {
                    extraData = info;
                    if (!entergame) {
                        entergame = true;
                        queryPurchase();
                    } else {
                        LogUtil.iT(TAG, "非第一次进有游戏");
                    }
                } else {
                    LogUtil.iT(TAG, "进入游戏，gp初始化失败");
                }
            }
        });

        // Success is reported straight away without waiting for billing setup, so a pay request
        // can arrive while connected is still false.
        AbSdkImpl.getInstance().onInitSuccess();
    }


    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int responseCode = billingResult.getResponseCode();
            LogUtil.iT(TAG, "onPurchasesUpdated ResponseCode:" + responseCode + "; list=" + list);
            if (responseCode == BillingResponseCode.OK) {// 购买成功
                if (list != null && list.size() > 0) {
                    // Only the first purchase in the update is verified; any others stay
                    // unconsumed until the next queryPurchase picks them up.
                    Purchase purchase = list.get(0);
                    sendPurchaseDataToServer(purchase);
                }
            } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                onGooglePayFail("支付取消");
            } else {// 其他错误
                // Any code other than OK or USER_CANCELED is reported with its number appended,
                // for example "支付失败_6".
                onGooglePayFail("支付失败_" + responseCode);
            }
        }
    };

    private void connection(boolean init) {
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        // 连接到谷歌 Play 服务
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.iT(TAG, "onBillingSetupFinished init:" + init);
                    connected = true;
                    // On reconnects (init false) setup only flips connected, so the activity
                    // callback is not registered twice and details are not reloaded.
                    if (init) {
                        setActivityCallback();
                        getSkuDetail();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.iT(TAG, "onBillingServiceDisconnected");
                connected = false;
            }
        });
    }

    /**
     * Registers the callback before starting the query so that neither the list result nor the
     * currency result can be missed.
     */
    private void getSkuDetail() {
        //获取商品信息
        SkuDetailUtil.getInstance().setCallback(new SkuDetailUtil.SkuDetailCallback() {
            @Override
            public void onCurrencySuccess(JSONObject object) {
                LogUtil.iT(TAG, "是否打开下发给cp货币单位信息开关:" + callbackCurrencySwitch + "\n返回给cp的货币单位信息:" + object);
                // The currency object is always logged, but it is forwarded to the game only when
                // openCurrencyListener is turned on in the config.
                if (callbackCurrencySwitch) {//打开后，调用回调接口给cp
                    LogUtil.iT(TAG, "成功返回给cp的货币单位信息:" + object);
                    AppPay.getInstance().onCurrencySuccess(object);
                }
            }

            @Override
            public void onSkuDetailsListSuccess(List<SkuDetails> list) {
                LogUtil.iT(TAG, "onSkuDetailsListSuccess");
                skuDetailsList = list;
            }
        });
        SkuDetailUtil.getInstance().getSkuDetail(mContext, billingClient);
    }

    /**
     * Returns null when no details are known for the sku, and that null goes straight into the
     * verify request.
     */
    private String getCurrencyCode(String sku) {
        SkuDetails skuDetails = getDkuDetailsForPayCode(sku);
        if (skuDetails != null) {
            LogUtil.iT(TAG, " getCurrencyCode  skuDetails.getPriceCurrencyCode=" + skuDetails.getPriceCurrencyCode());
            return skuDetails.getPriceCurrencyCode();
        }
        return null;
    }

    private String getPrice(String sku) {
        SkuDetails skuDetails = getDkuDetailsForPayCode(sku);
        if (skuDetails != null) {
            //返回给cp的商品价格
            double discountPrice = skuDetails.getOriginalPriceAmountMicros() / 1000000.0;
            String priceStr = String.format(Locale.ENGLISH, "%.2f", discountPrice);
            LogUtil.iT(TAG, "getPrice  priceStr=" + priceStr);
            return priceStr;
        }
        // Returns an empty string, not null, when the sku is unknown, unlike getCurrencyCode.
        return "";
    }


    // 游戏调用支付方法
    @Override
    public void pay(PayInfo payInfo) {
        LogUtil.iT(TAG, "pay   id=" + payInfo.getCpProductId() + ";price=" + payInfo.getCpPrice() + ",currency:" + payInfo.getCurrency());
        // Clearing the flag here means a purchase verified after this pay call is sent with
        // initCity true, unless a queryPurchase runs first.
        initSearch = false;
        setPayInfo(payInfo);
        // PaymentManager calls back through mPaymentCallback: googlePay starts the Play flow,
        // cancelPay reports failure, and finishPay schedules checkOrder.
        PaymentManager.getInstance().invokePayments(mContext, payInfo, mPaymentCallback);

    }

    // 拉起谷歌支付
    private void googlePay(PayInfo info) {
        if (mContext == null) {
            LogUtil.iT(TAG, "初始化失败");
            onGooglePayFail("初始化失败");
            return;
        }
        // A lost connection fails this attempt and starts a reconnect without the init steps; the
        // player has to pay again once connected.
        if (!connected) {
            LogUtil.iT(TAG, "失去连接");
            onGooglePayFail("失去连接");
            connection(false);
            return;
        }
        boolean isServerOrder = false;
        // The order counts as created by the server when sdkParam contains
        // CommonConstants.CODE_SDKORDER_SERVER, or when payInfo already has an sdk order id.
        if (info.getSdkParam() != null && info.getSdkParam().contains(CommonConstants.CODE_SDKORDER_SERVER)) {
            isServerOrder = true;
        }

        // This reads the inherited payInfo field rather than the info parameter; mPaymentCallback
        // passes that same field.
        if (TextUtils.isEmpty(payInfo.getSdkOrderId()) && !isServerOrder) {
            LogUtil.iT(TAG, "客户端下单");
            BaseVerifyInfo orderVerifyGoogle = new BaseVerifyInfo();
            // Order failures go through onGoogleOrderFail, so age-related codes open a dialog
            // instead of failing the payment.
            getChannelPayInfo(orderVerifyGoogle, payInfo, new IOrderFailCallBack() {
                @Override
                public void onOrderFail(ResponseResult<ThirdOrderResponseData> response) {
                    onGoogleOrderFail(response.code, response.tips);
                }
            });
        } else {
            LogUtil.iT(TAG, "服务端下单");
            // For server orders, sdkParam holds the order response as JSON; it is parsed here and
            // its orderId is replaced with payInfo's sdk order id.
            String jsonData = payInfo.getSdkParam();
            Type type = (new TypeToken<ThirdOrderResponseData>() {
            }).getType();
            ThirdOrderResponseData result = GsonFactory.getSingletonGson().fromJson(jsonData, type);
            result.orderId = payInfo.getSdkOrderId();
            // A0312 is handled before parseChannelPayInfo, so no product query or billing flow
            // starts; onGoogleOrderFail shows the AgeDialog instead.
            if ("A0312".equals(result.code)) {
                LogUtil.iT(TAG, "日服年龄未确认");
                onGoogleOrderFail(result.code, result.tips);
                return;
            }
            parseChannelPayInfo(result);
        }
    }

    @Override
    protected void parseChannelPayInfo(ThirdOrderResponseData result) {
        // The server's price and currency replace the game's values only when both are present,
        // meaning price above zero and a non-empty currency code.
        if (result.price > 0 && !TextUtils.isEmpty(result.currencyCode)) {//服务端返回了价格和币种时，以服务端为准
            payInfo.setCpPrice(result.price);
            payInfo.setCurrency(result.currencyCode);
        }

        googlePay(result);
    }

    private void googlePay(ThirdOrderResponseData result) {
        // payCode in extraParam is the Play product id that is queried and bought below.
        String payCode = result.extraParam.get("payCode");
        if (TextUtils.isEmpty(payCode)) {
            LogUtil.iT(TAG, "服务端返回payCode 为空，请检查计费点是否配置");
            onGooglePayFail("payCode is null");
            return;
        }

        if (TextUtils.isEmpty(result.orderId)) {
            LogUtil.iT(TAG, "服务端返回orderId 为空，请重新下单或重启游戏");
            onGooglePayFail("orderId is null");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(payCode);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(SkuType.INAPP);
        // Queries the single product live instead of relying on the cache, because
        // BillingFlowParams needs a SkuDetails object for exactly this product.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LogUtil.iT(TAG, "实时查询计费点信息返回结果：getResponseCode() :" + billingResult.getResponseCode() + "; list：" + skuDetailsList);
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // Caching the result in skuDetail lets sendPurchaseDataToServer find its
                        // currency and price even if the startup list lacks this product.
                        skuDetail = skuDetailsList.get(0);
                        payGoogleV3(skuDetail, result.orderId);
                    } else {
                        //响应代码成功，批量详述项为null或空
                        onGooglePayFail("SkuDetails 获取失败");
                    }
                } else {
                    onGooglePayFail("SkuDetails 获取失败");
                }
            }
        });
    }

    private void onGoogleOrderFail(String code, String msg) {
        LogUtil.iT(TAG, "onGoogleOrderFail 下单失败code:" + code + "; msg:" + msg);
        // A0312 opens AgeDialog with the current payInfo, and A0424 opens AgeTipDialog with the
        // server's message. No pay-fail callback is sent for either code; every other code fails
        // the payment with the message.
        switch (code) {
            case "A0312":
                //日服年龄未确认
                //展示年龄确认弹窗
                AgeDialog ageDialog = new AgeDialog(mContext, payInfo);
                ageDialog.show();
                break;
            case "A0424":
                AgeTipDialog tipDialog = new AgeTipDialog(mContext, msg);
                tipDialog.show();
                break;
            default:
                onGooglePayFail(msg);
                break;
        }
    }

    /**
     * 通过计费点， 在缓存SkuDetails List中遍历获取
     */
    private SkuDetails getDkuDetailsForPayCode(String payCode) {
        // The last live-queried product wins when its sku matches. Otherwise the startup list is
        // scanned, and null is returned when neither has the pay code.
        if (skuDetail != null && skuDetail.getSku().equals(payCode)) {
            LogUtil.iT(TAG, "下单的skuDetail存在，直接返回");
            return skuDetail;
        } else {
            LogUtil.iT(TAG, "下单时的skuDetail对象为空，初始化查询到的");
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails details : skuDetailsList) {
                    if (details.getSku().equals(payCode)) {
                        return details;
                    }
                }
            } else {
                LogUtil.iT(TAG, "skuDetailsList is empty ");
            }
        }
        return null;
    }


    private void payGoogleV3(SkuDetails skuDetails, String orderId) {
        LogUtil.iT(TAG, "skuDetails.getSku():  " + skuDetails.getSku() + " ; skuDetails.getPrice():  " + skuDetails.getPrice());
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.iT(TAG, "服务端返回orderId 为空，请重新下单或重启游戏");
            onGooglePayFail("orderId is null");
            return;
        }
        // The order id is set as both the account and the profile identifier. isPointProduct later
        // reads these back from the Purchase to tell ordinary orders from point purchases.
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .build();
        BillingResult result = billingClient.launchBillingFlow(mContext, billingFlowParams);
        LogUtil.iT(TAG, "BillingResult  result.getResponseCode():  " + result.getResponseCode() + "; ");
        // Only SERVICE_DISCONNECTED is acted on here, by reconnecting and failing the payment;
        // other launch codes are only logged, and purchase results arrive through
        // onPurchasesUpdated.
        if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
            connection(false);
            onGooglePayFail("失去连接");
        }
    }

    // 支付失败时调用
    public void onGooglePayFail(String msg) {
        onChannelPayFail(payInfo, msg);
    }


    /**
     * 查询未消耗的订单并逐个发送到服务器校验
     */
    private void queryPurchase() {
        // Set before the query, so every purchase found here is verified with initCity false.
        initSearch = true;
        LogUtil.iT(TAG, "queryPurchase");
        // Returns the owned in-app purchases that have not been consumed yet, including ones left
        // over from earlier sessions or crashes.
        billingClient.queryPurchasesAsync(SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            LogUtil.iT(TAG, "queryPurchase purchase:" + purchase.toString());
                            // Each purchase is verified independently; verification runs
                            // asynchronously, so several CheckOrderTasks can be in flight at once.
                            sendPurchaseDataToServer(purchase);
                        }
                    } else {
                        LogUtil.iT(TAG, "List<Purchase>: 为空");
                    }
                }
            }
        });
    }

    private void consume(PayInfo payInfo, Purchase purchase) {
        LogUtil.iT(TAG, "consume 开始消耗订单");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())//购买令牌
                        .build();
        // Kept in a field, but the callback below uses the captured parameter, which shadows this
        // field.
        this.purchase = purchase;
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                LogUtil.iT(TAG, "onConsumeResponse ");
                // A failed consume leaves the purchase owned, and no pay callback fires; it is
                // picked up again by the next queryPurchase.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (purchase != null) {
                        // Point purchases, which have no order identifiers, always report
                        // onPointSuc, whatever the check code.
                        if (isPointProduct(purchase)) {
                            onPointSuc();
                        } else if (payInfo != null) {
                            // Only the code "00000" from CheckOrderTask counts as a successful
                            // payment; any other code is reported as a failure that includes the
                            // code.
                            if ("00000".equals(checkOrderCode)) {
                                onChannelPaySuccess(payInfo);
                            } else {
                                onChannelPayFail(payInfo, "订单校验失败 code:" + checkOrderCode);
                            }
                        } else {
                            // payInfo is null when no pay call has been made this session, so
                            // recovered purchases are consumed without a callback to the game.
                            LogUtil.iT(TAG, "处理的是重启后的补单，不回调cp");
                        }
                        // Re-querying after each consume works through the remaining unconsumed
                        // purchases until the list comes back empty.
                        queryPurchase();//消耗一个订单，继续查询
                    }
                }
            }
        });
    }

    private boolean isPointProduct(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            LogUtil.iT(TAG, "getObfuscatedAccountId:" + accountIdentifiers.getObfuscatedAccountId());
        }
        // 从这里来判断是否为积分（obfuscated就是创建billingFlowParams时候设置）
        return accountIdentifiers == null ||
                (TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId()) &&
                        TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId()));
    }


    private void onPointSuc() {
        LogUtil.iT(TAG, "节分兑换完成 onPointSuc");
        AppPay.getInstance().onObtainPoint();
    }

    /**
     * Handles PaymentManager's choice; choosing another payment only logs here, leaving the result
     * to that other path.
     */
    PaymentCallback mPaymentCallback = new PaymentCallback() {
        @Override
        public void googlePay() {
            GooglePlaySdk.this.googlePay(payInfo);
        }

        @Override
        public void otherPay(Payment payment) {
            LogUtil.iT(TAG, "选择其他支付：" + payment);
        }

        @Override
        public void cancelPay() {
            onGooglePayFail("取消支付");
        }

        @Override
        public void finishPay() {
            LogUtil.iT(TAG, "结束支付：");
            // The Play flow is not involved here; the order status is checked after a delay.
            checkOrder();
        }
    };
    /**
     * Last purchase passed to consume.
     */
    private Purchase purchase;


    /**
     * 支付校验
     *
     * @param purchase
     */
    private void sendPurchaseDataToServer(Purchase purchase) {

        // A snapshot is taken because a later pay call replaces payInfo before this asynchronous
        // verification and consume finish; it is null when no pay has happened yet.
        final PayInfo payInfo = copyPayInfo();
        final boolean isPoint = isPointProduct(purchase);
        LogUtil.iT(TAG, "sendPurchaseDataToServer isPoint:" + isPoint);
        List<String> skus = purchase.getSkus();
        if (skus.isEmpty()) {
            onGooglePayFail("支付失败 sku is null");
            return;
        }

        OrderVerifyGoogle orderVerifyGoogle = new OrderVerifyGoogle();
        // A point purchase without a known role is dropped without consuming it, so it stays owned
        // and is found again after the role enters the game.
        if ((extraData == null || TextUtils.isEmpty(extraData.getRoleId())) && isPoint) {
            LogUtil.iT(TAG, "积分订单，且没有角色信息，则不回调");
            return;
        }
        // Concatenating with "" turns the numeric or object ids into strings; the ids are empty
        // when no role has been recorded.
        orderVerifyGoogle.serverId = extraData == null ? "" : extraData.getServerId() + "";
        orderVerifyGoogle.zoneId = extraData == null ? "" : extraData.getZoneId() + "";
        orderVerifyGoogle.roleId = extraData == null ? "" : extraData.getRoleId();
        orderVerifyGoogle.fromArea = extraData == null || TextUtils.isEmpty(extraData.getOriginalServerId()) ? "" : extraData.getOriginalServerId();
        String sdkUserId = BaseLibManager.getInstance().getUserId(mContext);
        String sdkUserToken = SpUtil.getUserToken(mContext);
        orderVerifyGoogle.userId = sdkUserId;
        orderVerifyGoogle.token = sdkUserToken;
        // Fixed value sent with every verification from this class.
        orderVerifyGoogle.wayId = 141;// 固定值141

        // Only the first sku is used for the currency and price lookups.
        String sku = skus.get(0);
        // The lookups depend on cached details, so after a restart the currency can be null and
        // the price empty if the product list has not loaded yet.
        orderVerifyGoogle.currencyCode = getCurrencyCode(sku);
        orderVerifyGoogle.paidCurrency = getPrice(sku);
        orderVerifyGoogle.originalJson = purchase.getOriginalJson();//google支付凭证
        orderVerifyGoogle.signature = purchase.getSignature();//google支付签名
        boolean initCity = !initSearch;
        final CheckOrderTask checkorderTask = new CheckOrderTask(mContext, CALLBACK_URL, initCity,
                orderVerifyGoogle, new CheckOrderTask.CheckOrderCallback() {
            @Override
            public void onSuccess(String errorCode) {
                // The code is stored in a field rather than passed on, so the consume callback
                // reads whichever value was written most recently.
                checkOrderCode = errorCode;
                consume(payInfo, purchase);
            }

            @Override
            public void onFail() {
                LogUtil.iT(TAG, "onFail 向发行公司服务器订单请求失败");
                // Failure is reported only when a pay snapshot exists; recovered purchases fail
                // silently and stay unconsumed.
                if (payInfo != null) {
                    onGooglePayFail("向发行公司服务器请求失败");
                }
            }
        });
        checkorderTask.verifyOrder();
    }

    public void checkOrder() {
        // Posted to the main thread with a 1500 ms delay before the inherited queryOrder runs with
        // the current payInfo.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrder(mContext, payInfo);
            }
        }, 1500);
    }

    /**
     * Copies the fields one by one into a new PayInfo; returns null when there is no current pay
     * request, and callers treat that null as a recovered purchase.
     */
    private PayInfo copyPayInfo() {
        if (payInfo != null) {
            PayInfo copy = new PayInfo();
            copy.setCpCallbackUrl(payInfo.getCpCallbackUrl());
            copy.setCpCallbackVersion(payInfo.getCpCallbackVersion());
            copy.setCpExtension(payInfo.getCpExtension());
            copy.setCpPrice(payInfo.getCpPrice());
            copy.setCurrency(payInfo.getCurrency());
            copy.setCpProductId(payInfo.getCpProductId());
            copy.setCpProductName(payInfo.getCpProductName());
            copy.setCpOrderId(payInfo.getCpOrderId());
            copy.setSdkOrderId(payInfo.getSdkOrderId());
            copy.setPayType(payInfo.getPayType());
            copy.setSdkParam(payInfo.getSdkParam());
            copy.setCpRoleId(payInfo.getCpRoleId());
            copy.setCpRoleName(payInfo.getCpRoleName());
            copy.setCpServerId(payInfo.getCpServerId());
            copy.setCpZoneId(payInfo.getCpZoneId());
            return copy;
        }
        return null;
    }

    private void setActivityCallback() {
        AbSdkImpl.getInstance().setActivityCallback(new IActivityCallback() {

            @Override
            public void onStart() {
                LogUtil.iT(TAG, "onStart");
                // Returning to the foreground re-runs the purchase query, but only after the first
                // enterGame, so extraData is available for verification.
                if (entergame) {
                    queryPurchase();
                }
            }

        });
    }

}
