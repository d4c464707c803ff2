/*
 * Sends payment-center requests through the gateway to create, verify and query orders, and keeps
 * a persisted backlog of orders whose localized price still has to be uploaded. Each request
 * method builds an ITask chain: Tasker.just builds a GatewayRequestInfo, taskMap sends it with
 * gatewayService.distributeWithConvert, map turns an unsuccessful response into
 * PayCenterException, and doOnError logs the other failures and re-emits the error. When a consume
 * product manager asks for the locale price, price fields are added to the request. If remote
 * product data is not ready during checkOrder, the order/pay id pair goes into spPriceMap, is
 * saved to preferences, and is later pushed by sendLocalizationPriceDirtyDatum, where
 * SyncUpdateCallback removes each order that succeeds. The convertError methods turn raw failures
 * into IPayService.PayEx values for callers.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.abs.exception.ExceptionUtil;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate;
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate;
import com.dc.angry.abstraction.impl.log.operator.TempOldEventDelegate;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.api.bean.service.pay.CheckOldOrderData;
import com.dc.angry.api.bean.service.pay.CheckOrderData;
import com.dc.angry.api.bean.service.pay.CreateOrderData;
import com.dc.angry.api.bean.service.pay.QueryOrderListData;
import com.dc.angry.api.bean.service.pay.QueryOrderStatusData;
import com.dc.angry.api.bean.service.pay.UpdateAmountData;
import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.OrderStatus;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayEx;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.interfaces.pay.IConsumeProductManager;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IPayService.PayExFactory;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.bean.SyncUpdateSpBean;
import com.dc.angry.utils.common.ConvertUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.PriceUtil;
import com.dc.angry.utils.common.TypeUtil;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@ServiceProvider(IPayHelper.class)
public class PayHelper implements IPayHelper, IServiceLifecycle<Object> {
    /**
     * Event tag under which logSyncSummary records every step of the price backlog, from saving
     * and loading it to each sync request.
     */
    public static final String SYNC_UPDATE_SP_TAG = "sync_update_sp";
    /**
     * Collaborating services; none of them is assigned in this class, so they must be set before
     * any request method runs.
     */
    public IAccountService accountService;
    public IGatewayInnerService gatewayService;
    public IPackageService packageService;
    public IPackageInnerService packageInnerService;
    public IUserService userService;
    public IDeviceService deviceService;

    /**
     * Maps provider to (order id to pay id) for orders whose localized price was not sent when
     * they were checked. onServiceStart replaces it, while saveDirtyOrder and
     * SyncUpdateCallback.onSuccess change it.
     */
    public Map<String, Map<String, String>> spPriceMap = new HashMap<>();
    /**
     * One permit, so only one backlog sync runs at a time. It is taken when a run starts and given
     * back when the run's last order finishes, or straight away when the provider has nothing to
     * sync.
     */
    public final Semaphore requestSemaphore = new Semaphore(1);

    /**
     * Builds the CreateOrder body as flat string and number fields. Nested data (channel, reserve)
     * is added as JSON text, not as objects.
     */
    public final GatewayRequestInfo buildCreateOrderRequest(String provider, NativeProductInfo nativeProductInfo, IPayService.Role role, String payload, String payId, JSONObject cInfo, IProductManager productManager, String customNotifyUrl) {
        JSONObject jsonAppInfoObject = new JSONObject();

        jsonAppInfoObject.put("user_id", userService.getUserId());
        jsonAppInfoObject.put("role_id", role.roleId);
        jsonAppInfoObject.put("server_id", role.serverId);
        jsonAppInfoObject.put("product_id", nativeProductInfo.productId);
        jsonAppInfoObject.put("sp_product_id", nativeProductInfo.configPayId);
        jsonAppInfoObject.put("pay_id", payId);
        jsonAppInfoObject.put("amount", String.valueOf(nativeProductInfo.configAmount));
        jsonAppInfoObject.put("currency", nativeProductInfo.configCurrency);
        jsonAppInfoObject.put("device_id", deviceService.getDcDeviceId());

        // A null payload is sent as an empty string, so the payload key is always present.
        String payload1 = "";
        if (payload != null) {
            payload1 = payload;
        }

        jsonAppInfoObject.put("payload", payload1);

        // notify_url is sent only when the caller gives a non-empty value; otherwise the key is
        // left out.
        if (!TextUtils.isEmpty(customNotifyUrl)) {
            jsonAppInfoObject.put("notify_url", customNotifyUrl);
        }

        // The product type goes out as its enum ordinal, so reordering that enum's constants
        // changes the number the server receives.
        jsonAppInfoObject.put("product_kind", nativeProductInfo.productType.ordinal());

        // Without caller channel info, the channel JSON holds only goods_name, taken from the
        // product name.
        String cStr = null;
        if (cInfo == null) {
            JSONObject channelObject = new JSONObject();
            channelObject.put("goods_name", nativeProductInfo.productName);
            cStr = channelObject.toJSONString();
        } else {
            cStr = cInfo.toJSONString();
        }

        jsonAppInfoObject.put("channel", cStr);

        JSONObject jsonObject = DeviceUtil.packetDeviceInfo();
        // The remote amount and currency are joined with no separator: for example, an amount of
        // 6.99 and a currency of USD give "6.99USD".
        jsonObject.put("remote_amount_currency", nativeProductInfo.remoteAmount + nativeProductInfo.remoteCurrency);

        String reserve = jsonObject.toString();
        jsonAppInfoObject.put("reserve", reserve);

        // Price fields apply only to consume managers. Status 1 is written whenever the locale
        // price is needed, but the amount fields are added only when the product list has also
        // been updated.
        if (productManager instanceof IConsumeProductManager) {
            IConsumeProductManager iConsumeProductManager = (IConsumeProductManager) productManager;
            boolean isNeedPrice = checkNeedSendLocalePrice(iConsumeProductManager, jsonAppInfoObject);
            if (isNeedPrice && iConsumeProductManager.isProductUpdated()) {
                RemoteProductItem remoteProductItem = iConsumeProductManager.getRemoteProductByPayId(nativeProductInfo.configPayId);
                putUpdatedPrice(jsonAppInfoObject, remoteProductItem);
            }
        }

        GatewayRequestInfo requestInfo = new GatewayRequestInfo();
        requestInfo.servicePath = "thirdpartcenter";
        requestInfo.httpPath = "order/CreateOrder";
        requestInfo.setBody(jsonAppInfoObject.toJSONString());
        return requestInfo;
    }

    /**
     * Status values set in this class: 1 means the locale price is wanted, 2 means a numeric
     * sp_amount/sp_currency pair was sent, and 3 means only the localized price text was sent.
     */
    public final void putPriceStatus(JSONObject jsonAppInfoObject, int type) {
        jsonAppInfoObject.put("sp_price_status", type);
    }

    /**
     * Adds nothing for a null item or an item with neither update flag. The amount flag wins over
     * the price flag. For example, an amount of "4.99" gives sp_amount "4.99" with status 2. An
     * amount of "4,99" or null fails parseFloat, so the item's price text goes in as
     * sp_currency_amount with status 3.
     */
    public final void putUpdatedPrice(JSONObject jsonAppInfoObject, RemoteProductItem remoteProductItem) {
        if (null == remoteProductItem) {
            return;
        }

        if (remoteProductItem.isAmountUpdateFromRemote()) {
            try {
                // touch amount to trigger exception
                Float.parseFloat(remoteProductItem.getAmount());
                jsonAppInfoObject.put("sp_amount", remoteProductItem.getAmount());
                jsonAppInfoObject.put("sp_currency", remoteProductItem.getCurrency());
                putPriceStatus(jsonAppInfoObject, 2);
            } catch (Exception e) {
                // 当数量无法解析成浮点时,认为是无法计算的价格,则使用本地化货币数量
                jsonAppInfoObject.remove("sp_amount");
                jsonAppInfoObject.remove("sp_currency");
                jsonAppInfoObject.put("sp_currency_amount", remoteProductItem.getPrice());
                putPriceStatus(jsonAppInfoObject, 3);
            }
        } else if (remoteProductItem.isPriceUpdateFromRemote()) {
            // Price-only update: there is no numeric amount, so only the localized price text is
            // sent.
            jsonAppInfoObject.put("sp_currency_amount", remoteProductItem.getPrice());
            putPriceStatus(jsonAppInfoObject, 3);
        }
    }

    /**
     * Converts the object to JSON and back into a JSONObject, so any bean fastjson can serialize
     * can be logged.
     */
    public final void logSyncSummary(Object o) {
        AKLogger.event(PayHelper.SYNC_UPDATE_SP_TAG, "summary", JSON.parseObject(JSON.toJSONString(o)));
    }

    /**
     * Adds an order to the provider's backlog. If the order id is already there, its pay id is
     * overwritten. The whole map is saved again on each call.
     */
    public final void saveDirtyOrder(String provider, String orderId, String payId) {
        Map<String, String> orderIdPayIdMap = spPriceMap.get(provider);
        if (orderIdPayIdMap == null) orderIdPayIdMap = new HashMap<>();
        orderIdPayIdMap.put(orderId, payId);
        spPriceMap.put(provider, orderIdPayIdMap);
        persistDirtyData();
    }

    /**
     * Has a side effect: when the manager wants the locale price, status 1 is written into the
     * given body before the result is returned.
     */
    public final boolean checkNeedSendLocalePrice(IConsumeProductManager iConsumeProductManager, JSONObject appInfo) {
        boolean isNeed = iConsumeProductManager.isNeedSendLocalePrice();
        if (isNeed) {
            putPriceStatus(appInfo, 1);
        }
        return isNeed;
    }

    /**
     * Writes the whole backlog as JSON under the preference key that onServiceStart reads back,
     * and logs the saved value.
     */
    public final void persistDirtyData() {
        if (spPriceMap != null) {
            SyncUpdateSpBean bean = new SyncUpdateSpBean();
            bean.process = "save_sp_info";
            String value = JSON.toJSONString(spPriceMap);
            bean.saveSpInfo = value;
            logSyncSummary(bean);
            PreferManager.set("price_dirty_datum", value);
        }
    }

    @Override
    public ITask<PayOrderInfo> checkOldOrder(String sign, String receipt, String orderId, NativeProductInfo nativeProductInfo) {
        return Tasker.just(() -> {
            PayEventDelegate.logStartCheckOrder("oldType", nativeProductInfo, orderId, "");
            String reqStr = "receipt=" + receipt + "&sign=" + URLEncoder.encode(sign);


            GatewayRequestInfo requestInfo = new GatewayRequestInfo();
            requestInfo.servicePath = "transcenter";
            requestInfo.httpPath = "sync";
            requestInfo.setBody(reqStr);

            return requestInfo;


        }).taskMap(requestInfo -> gatewayService.distributeWithConvert(requestInfo, CheckOldOrderData.class))
            .map(objectObjectTuple2 -> {


                CheckOldOrderData data = objectObjectTuple2.getItem2();
                // A pay-center rejection is logged here with the raw gateway response. That is why
                // doOnError logs only failures that are not PayCenterException.
                if (!data.isSuccess()) {
                    String gatewayRespond = JSON.toJSONString(objectObjectTuple2.getItem1());
                    PayEventDelegate.logCheckOrderPayCenterFailed("oldType", nativeProductInfo, data.getErrCode(), gatewayRespond, orderId, "");
                    throw new PayCenterException(data.getErrCode(), data.getMsg());

                } else {
                    PayEventDelegate.logCheckOrderSuccess("oldType", nativeProductInfo, orderId, "", data.isIs_test());
                    Agl.i("PayHelper is_test : %s", data.isIs_test());
                    Tuple2<Float, String> funResult = PriceUtil.amount(nativeProductInfo.configAmount, nativeProductInfo.remoteAmount,
                        nativeProductInfo.configCurrency, nativeProductInfo.remoteCurrency);

                    // ConvertUtils.notNull is applied to the returned order id before it goes into
                    // the result.
                    return new PayOrderInfo(ConvertUtils.notNull(data.getOrderId()), data.isIs_test(), funResult.getItem1(), funResult.getItem2());
                }
            })
            .doOnError(e -> {
                // Errors are re-emitted unchanged; this step only logs failures that did not come
                // from the pay center.
                if (!(e instanceof PayCenterException))
                    PayEventDelegate.logCheckOrderOtherReasonFailed("oldType", nativeProductInfo, orderId, "", e.getMessage());
                return Tasker.error(e);
            })
            .toTask();
    }

    @Override
    public ITask<PayOrderInfo> checkOrder(String entry, String token, String dcOrderId, String payId, JSONObject appInfoObject, String type, IProductManager productManager, IPayService.Role role, Map<String, Object> extra, String releaseTag) {
        return Tasker.just(() -> {
            NativeProductInfo nativeProductInfo = productManager.convertAsNativeProduct(payId);
            PayEventDelegate.logStartCheckOrder(entry, nativeProductInfo, dcOrderId, releaseTag);
            if (productManager instanceof IConsumeProductManager) {
                IConsumeProductManager iConsumeProductManager = (IConsumeProductManager) productManager;

                RemoteProductItem remoteProductItem = iConsumeProductManager.getRemoteProductByPayId(payId);
                boolean isNeed = checkNeedSendLocalePrice(iConsumeProductManager, appInfoObject);
                // When the locale price is wanted but the product list is not updated or the
                // remote item is missing, no price fields can be built. The order is added to the
                // backlog so sendLocalizationPriceDirtyDatum can send the price later.
                if (isNeed) {
                    if (iConsumeProductManager.isProductUpdated() && remoteProductItem != null) {
                        putUpdatedPrice(appInfoObject, remoteProductItem);
                    } else {
                        saveDirtyOrder(entry, dcOrderId, payId);
                        Agl.d("gcc:  insert dirty order data {" + "provider:" + entry + ", " + "orderId:" + dcOrderId + ", " + "payId:" + payId + "}");
                        AKLogger.warn("支付流水上传失败：{" + "provider:" + entry + ", " + "orderId:" + dcOrderId + ", " + "payId:" + payId + "}");
                    }
                }
            }

            GatewayRequestInfo requestInfo = new GatewayRequestInfo();
            requestInfo.servicePath = "thirdpartcenter";
            requestInfo.httpPath = type;
            requestInfo.setBody(appInfoObject.toJSONString());
            return requestInfo;
        })
            .taskMap(requestInfo -> gatewayService.distributeWithConvert(requestInfo, CheckOrderData.class))
            .map(objectObjectTuple2 -> {
                // Defaults to true, so orders from non-consume managers are never marked as priced
                // from local config.
                boolean isProductUpdated = true;
                CheckOrderData data = objectObjectTuple2.getItem2();
                if (productManager instanceof IConsumeProductManager) {
                    IConsumeProductManager iConsumeProductManager = (IConsumeProductManager) productManager;
                    isProductUpdated = iConsumeProductManager.isProductUpdated();
                }
                // The product is looked up again in this step and may be null; that choice picks
                // which PayOrderInfo is built below.
                NativeProductInfo nativeProductInfo = productManager.convertAsNativeProduct(payId);
                if (!data.isSuccess()) {
                    String gatewayRespond = JSON.toJSONString(objectObjectTuple2.getItem1());
                    PayEventDelegate.logCheckOrderPayCenterFailed(entry, nativeProductInfo, data.getCode(), gatewayRespond, dcOrderId, releaseTag);
                    throw new PayCenterException(data.getCode(), data.getInfo());
                }

                // is_test stays false when the response has no data.
                boolean is_test = false;
                if (data.getData() != null) {
                    is_test = data.getData().isIs_test();
                    Agl.i("PayHelper data is_test : %s", is_test);
                }

                PayEventDelegate.logCheckOrderSuccess(entry, nativeProductInfo, dcOrderId, releaseTag, is_test);
                TempOldEventDelegate.getInstance().checkOrderSuccess(entry, token, role, dcOrderId);
                BigDataPayEventDelegate.checkOrderSuccess(dcOrderId, extra, token);

                // With product info, the result also carries the subscribe status and the amount
                // and currency from PriceUtil.amount. Without it, the result carries only the
                // order id, the test flag and the local-config flag.
                if (nativeProductInfo != null && data.getData() != null) {
                    Tuple2<Float, String> funResult = PriceUtil.amount(nativeProductInfo.configAmount, nativeProductInfo.remoteAmount,
                        nativeProductInfo.configCurrency, nativeProductInfo.remoteCurrency);
                    return new PayOrderInfo(ConvertUtils.notNull(data.getData().getOrder_id()), data.getData().isIs_test(),
                        data.getData().getSubscribe_status(), funResult.getItem1(), funResult.getItem2(), !isProductUpdated);
                } else {
                    PayOrderInfo payOrderInfo = new PayOrderInfo(ConvertUtils.notNull(data.getData() == null ? null : data.getData().getOrder_id()), is_test);
                    payOrderInfo.setPriceFromLocalConfig(!isProductUpdated);
                    return payOrderInfo;
                }

            })
            .doOnError(e -> {
                // Pay-center rejections were already logged in map; the two other event delegates
                // record every failure before the error is re-emitted.
                if (!(e instanceof PayCenterException)) {
                    NativeProductInfo nativeProductInfo = productManager.convertAsNativeProduct(payId);
                    PayEventDelegate.logCheckOrderOtherReasonFailed(entry, nativeProductInfo, dcOrderId, releaseTag, e.getMessage());
                }
                TempOldEventDelegate.getInstance().checkOrderFailed(entry, token, role, dcOrderId, e);
                BigDataPayEventDelegate.checkOrderFailed(dcOrderId, e, extra, token);
                return Tasker.error(e);
            })
            .toTask();
    }

    @Override
    public ITask<PayOrderInfo> checkOrder(String entry, String token, String dcOrderId, String payId, String sign, String receipt, String type, IProductManager productManager, IPayService.Role role, Map<String, Object> extra, String releaseTag, String gameLoginIp) {
        JSONObject jsonAppInfoObject = new JSONObject();
        jsonAppInfoObject.put("sign", sign);
        jsonAppInfoObject.put("receipt", receipt);
        jsonAppInfoObject.put("dc_order_id", dcOrderId);

        return checkOrder(entry, token, dcOrderId, payId, jsonAppInfoObject, type, productManager, role, extra, releaseTag);
    }

    @Override
    public Throwable convertErrorForCheckOrder(Throwable e) {

        // Errors that are neither PayCenterException nor GatewayEx are returned unchanged.
        if (!(e instanceof PayCenterException)) {
            if (e instanceof GatewayEx) {
                //gateway 的exception
                GatewayEx gatewayEx = (GatewayEx) e;
                // Gateway code 904004 counts as a token error only when
                // ExceptionUtil.isGatewayTokenError also agrees. A token error carries the plugin
                // code and message; any other gateway error carries the gateway code and
                // describer.
                if (gatewayEx.getCode() == 904004 && ExceptionUtil.isGatewayTokenError(gatewayEx)) {
                    e = PayExFactory.PAY_CHECK_TOKEN_ERROR.create(gatewayEx, gatewayEx.getPluginCode(), gatewayEx.getPluginMessage());
                } else {
                    e = PayExFactory.PAY_CHECK_GATEWAY_ERROR.create(gatewayEx, gatewayEx.getCode(), gatewayEx.getDescriber());
                }
            }
        } else {
            PayCenterException nEX = (PayCenterException) e;

            // Pay-center code 2015 becomes PAY_CHECK_PRODUCT_ABNORMAL, code 2025 becomes
            // PAY_CHECK_PURCHASE_PENDING, and every other code becomes PAY_CHECK_PCENTER_ERROR.
            // Each keeps the code and the user message.
            if (nEX.getCode() == 2015) {

                e = PayExFactory.PAY_CHECK_PRODUCT_ABNORMAL.create(e, nEX.getCode(), nEX.getUserMessage());
            } else if (nEX.getCode() == 2025) {//支付验证异常，挂起，延后验证

                e = PayExFactory.PAY_CHECK_PURCHASE_PENDING.create(e, nEX.getCode(), nEX.getUserMessage());
            } else {
                e = PayExFactory.PAY_CHECK_PCENTER_ERROR.create(e, nEX.getCode(), nEX.getUserMessage());
            }
        }

        return e;
    }

    @Override
    public Throwable convertErrorForCreateOrder(Throwable e) {
        // Every pay-center failure becomes PAY_CREATE_PCENTER_ERROR. Its extra is copied in as
        // payload: always for anti-auth failures, even when empty, and otherwise only when
        // non-empty.
        if (e instanceof PayCenterException) {
            PayCenterException nEX = (PayCenterException) e;

            IPayService.PayEx ret = PayExFactory.PAY_CREATE_PCENTER_ERROR.create(e, nEX.getCode(), nEX.getUserMessage());
            if (PayCenterException.isAntiAuthFailed(ret.getPluginCode())) {
                ret.getExtra().put("payload", (((PayCenterException) e).getExtra()));
                return ret;
            } else {
                if (!TextUtils.isEmpty(nEX.getExtra())) {
                    ret.getExtra().put("payload", (((PayCenterException) e).getExtra()));
                }
                return ret;
            }

        } else if (e instanceof GatewayEx) {
            //gateway 的exception
            GatewayEx gatewayEx = (GatewayEx) e;
            // Same gateway mapping as convertErrorForCheckOrder, using the create-order codes. Any
            // other error is returned unchanged.
            if (gatewayEx.getCode() == 904004 && ExceptionUtil.isGatewayTokenError(gatewayEx)) {
                e = PayExFactory.PAY_CREATE_TOKEN_ERROR.create(gatewayEx, gatewayEx.getPluginCode(), gatewayEx.getPluginMessage());
            } else {
                e = PayExFactory.PAY_CREATE_GATEWAY_ERROR.create(gatewayEx, gatewayEx.getCode(), gatewayEx.getDescriber());
            }

        }
        return e;
    }

    @Override
    public ITask<OrderIdWithExtra> createOrder(String entry, NativeProductInfo nativeProductInfo, IPayService.Role role, String payload, String payId, JSONObject cInfo, IProductManager productManager, Map<String, Object> extra, String releaseTag, String customNotifyUrl) {
        return Tasker.just(() -> {
            PayEventDelegate.logStartCreateOrder(entry, nativeProductInfo, role, releaseTag);
            return buildCreateOrderRequest(entry, nativeProductInfo, role, payload, payId, cInfo, productManager, customNotifyUrl);
        })
            .taskMap(requestInfo -> gatewayService.distributeWithConvert(requestInfo, CreateOrderData.class))
            .map(objectObjectTuple2 -> {
                CreateOrderData data = objectObjectTuple2.getItem2();
                if (data.isSuccess()) {
                    OrderIdWithExtra result = data.getData();
                    PayEventDelegate.logCreateOrderSuccess(entry, nativeProductInfo, result.getOrder_id(), releaseTag);
                    TempOldEventDelegate.getInstance().createOrderSuccess(entry, payId, role, result.getOrder_id());
                    BigDataPayEventDelegate.createOrderSuccess(result.getOrder_id(), extra, payId);
                    return result;
                } else if (PayCenterException.isAntiAuthFailed(data.getCode())) {
                    OrderIdWithExtra result = data.getData();
                    PayEventDelegate.logCreateOrderAuthFailed(entry, result.getOrder_id(), result.getExtra(), releaseTag);
                    throw new PayCenterException(data.getCode(), data.getInfo(), result.getExtra());
                } else {
                    String gatewayRespond = JSON.toJSONString(objectObjectTuple2.getItem1());
                    PayEventDelegate.logCreateOrderPayCenterFailed(entry, data.getCode(), gatewayRespond, releaseTag);
                    //payload 也能作为channel_info 特殊处理抖音游戏

                    if ("douyinyouxi".equals(entry)) {
                        throw new PayCenterException(data.getCode(), data.getInfo(), objectObjectTuple2.getItem1().body);
                    }

                    // For this entry, the response data's extra is attached when data is present;
                    // if there is no data, the exception has no extra.
                    if ("chuang_ku".equals(entry)) {
                        OrderIdWithExtra result = data.getData();
                        if (result != null) {
                            throw new PayCenterException(data.getCode(), data.getInfo(), result.getExtra());
                        } else {
                            throw new PayCenterException(data.getCode(), data.getInfo());
                        }
                    } else {
                        throw new PayCenterException(data.getCode(), data.getInfo());
                    }
                }
            })
            .doOnError(e -> {
                // Pay-center failures were logged in map; the other two delegates record every
                // failure, whatever its kind.
                if (!(e instanceof PayCenterException)) {
                    PayEventDelegate.logCreateOrderOtherReasonFailed(entry, releaseTag, e.getMessage());
                }
                TempOldEventDelegate.getInstance().createOrderFailed(entry, payId, role, e);
                BigDataPayEventDelegate.createOrderFailed(e, extra, payId);
                return Tasker.error(e);
            })
            .toTask();
    }

    @Override
    public void onServiceLoad(Object p) {

    }

    @Override
    public void onServiceStart() {
        UIHandler.INSTANCE.runOnSubThread(() -> {
            try {
                String dirtyData = PreferManager.get("price_dirty_datum", "");
                if (!TextUtils.isEmpty(dirtyData)) {
                    SyncUpdateSpBean bean = new SyncUpdateSpBean();
                    // The stored text is parsed as Map<String, Map<String, String>>, the same
                    // shape persistDirtyData writes.
                    spPriceMap = JSON.parseObject(dirtyData, TypeUtil.createPType(Map.class, String.class, TypeUtil.createPType(Map.class, String.class, String.class)));
                    bean.process = "all_sp_info";
                    bean.allSpInfo = dirtyData;
                    logSyncSummary(bean);
                } else spPriceMap = new HashMap<>();
            } catch (Exception e) {
                e.printStackTrace();
                spPriceMap = new HashMap<>();
                PreferManager.set("price_dirty_datum", "");
            }
        });

    }

    @Override
    public void onServiceUnload() {


    }

    @Override
    public ITask<List<OrderInfo>> queryOrderInfoList(String entry, List<String> orderIdList) {

        return Tasker.just(() -> {

            StringBuilder sb = new StringBuilder();
            for (String orderId : orderIdList) {
                sb.append(orderId);
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            GatewayRequestInfo requestInfo = new GatewayRequestInfo();
            requestInfo.servicePath = "thirdpartcenter";
            requestInfo.httpPath = "order/QueryOrder";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_ids", sb.toString());

            requestInfo.setBody(jsonObject.toJSONString());
            return requestInfo;
        }).taskMap(s -> gatewayService.distributeWithConvert(s, QueryOrderListData.class))
            .map(objectObjectTuple2 -> {

                QueryOrderListData data = objectObjectTuple2.getItem2();
                if ((!data.isSuccess()) || (data.getData() == null) || (data.getData().getOrder_info() == null)) {
                    throw new PayCenterException(data.getCode(), data.getInfo());
                } else {
                    List<OrderInfo> infoList = data.getData().getOrder_info();
                    if (infoList == null || infoList.isEmpty()) {
                        infoList = new ArrayList<>();
                    }
                    //填充 entry
                    for (OrderInfo orderInfo : infoList) {
                        orderInfo.setProvider(entry);
                    }
                    return infoList;

                }
            }).toTask();

    }

    @Override
    public ITask<OrderStatus> queryOrderStatus(String spOrderId, String payId) {
        return Tasker.just(() -> {
            GatewayRequestInfo requestInfo = new GatewayRequestInfo();
            requestInfo.servicePath = "thirdpartcenter";
            requestInfo.httpPath = "order/QueryOrderStatusSpOrderId";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sp_order_id", spOrderId);
            jsonObject.put("pay_id", payId);

            requestInfo.setBody(jsonObject.toJSONString());
            return requestInfo;
        }).taskMap(requestInfo -> gatewayService.distributeWithConvert(requestInfo, QueryOrderStatusData.class))
            .map(objectObjectTuple2 -> {
                QueryOrderStatusData data = objectObjectTuple2.getItem2();
                if ((!data.isSuccess()) || (data.getData() == null)) {
                    throw new PayCenterException(data.getCode(), data.getInfo());
                }
                return data.getData();
            })
            .toTask();
    }

    @Override
    public void sendLocalizationPriceDirtyDatum(String provider, Map<String, RemoteProductItem> remoteProductItemMap, String type) {
        UIHandler.INSTANCE.runOnSubThread(() -> {

            try {
                requestSemaphore.acquire();
            } catch (Exception ignore) {
            }
            Map<String, String> orderIdPayIdMap = spPriceMap.get(provider);
            if (orderIdPayIdMap != null && orderIdPayIdMap.size() != 0) {
                // The ids are copied first because SyncUpdateCallback removes entries from
                // orderIdPayIdMap while this loop is still running.
                Set<String> orderIdList = new HashSet<>(orderIdPayIdMap.keySet());
                SyncUpdateSpBean bean = new SyncUpdateSpBean();
                // The trace id is taken from the summary bean's hash code so a run's events can be
                // matched. Each order's bean is built from this one.
                bean.traceId = bean.hashCode();
                bean.type = type;
                bean.provider = provider;
                bean.totalCount = orderIdList.size();
                logSyncSummary(bean);
                AtomicInteger atomicInteger = new AtomicInteger(orderIdList.size());
                for (String orderId : orderIdList) {
                    String payId = orderIdPayIdMap.get(orderId);
                    RemoteProductItem remoteProductItem = remoteProductItemMap.get(payId);

                    SyncUpdateSpBean updateSpBean = new SyncUpdateSpBean(bean);
                    updateSpBean.process = "process";
                    updateSpBean.orderId = orderId;
                    updateSpBean.payId = payId;
                    // An order whose pay id has no remote item is counted as finished but stays in
                    // the backlog for a later run.
                    if (remoteProductItem == null) {
                        int leftCount = atomicInteger.decrementAndGet();
                        updateSpBean.info = "remoteProductItem == null";
                        updateSpBean.sysTime = System.currentTimeMillis();
                        logSyncSummary(updateSpBean);
                        if (leftCount <= 0) {
                            updateSpBean.process = "end";
                            updateSpBean.sysTime = System.currentTimeMillis();
                            logSyncSummary(updateSpBean);
                            requestSemaphore.release();
                        }
                        continue;
                    }

                    GatewayRequestInfo gatewayRequestInfo = new GatewayRequestInfo();

                    gatewayRequestInfo.servicePath = "thirdpartcenter";
                    gatewayRequestInfo.httpPath = "sync/UpdateSp";


                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("order_id", orderId);
                    // The body is order_id plus the putUpdatedPrice fields. If the item has
                    // neither update flag, only order_id is sent.
                    putUpdatedPrice(jsonObject, remoteProductItem);
                    final String json = jsonObject.toJSONString();
                    gatewayRequestInfo.setBody(json);

                    final String providerInner = provider;
                    // The reply is handled asynchronously by SyncUpdateCallback, which removes the
                    // order on success, counts it down, and handles the end of the run.
                    gatewayService.distributeWithConvert(gatewayRequestInfo, UpdateAmountData.class)
                        .await(new SyncUpdateCallback(this, updateSpBean, orderIdList, atomicInteger, orderIdPayIdMap, orderId, providerInner, json));
                    UIHandler.INSTANCE.sleep(50);
                }

            } else {
                // The permit was taken above even though there is nothing to send, so it is given
                // back at once.
                requestSemaphore.release();
            }
        });
    }

    @Override
    public ITask<OrderIdOnly> simpleCheckOrder(String sign, String receiptByBase64ForChannelId, String type) {
        JSONObject jsonAppInfoObject = new JSONObject();
        jsonAppInfoObject.put("sign", sign);
        jsonAppInfoObject.put("receipt", receiptByBase64ForChannelId);
        return Tasker.just(() -> {
            GatewayRequestInfo requestInfo = new GatewayRequestInfo();
            requestInfo.servicePath = "thirdpartcenter";
            requestInfo.httpPath = type;
            requestInfo.setBody(jsonAppInfoObject.toJSONString());

            return requestInfo;
        })
            .taskMap(requestInfo -> gatewayService.distributeWithConvert(requestInfo, CheckOrderData.class))
            .map(objectObjectTuple2 -> {

                CheckOrderData data = objectObjectTuple2.getItem2();
                if (!data.isSuccess()) {
                    throw new PayCenterException(data.getCode(), data.getInfo());
                } else {
                    return data.getData();
                }
            }).toTask();
    }
}
