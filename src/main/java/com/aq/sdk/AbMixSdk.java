/*
 * Single game-facing entry point, and most calls forward to the AbSdkImpl singleton. Currency
 * callbacks go to AppPay and role events to AppUser. Feature switches are read as ints from the
 * SDK config, where only 1 means on. Pay is moved onto the main thread, sharing uses the system
 * chooser, and exit either shows an SDK dialog or hands the exit UI back to the game. Of the
 * lifecycle hooks, only onCreate, which renews the session id, and onStart do anything.
 */
package com.aq.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;

import com.aq.sdk.base.BaseLibManager;
import com.aq.sdk.base.utils.CommonUtils;
import com.aq.sdk.base.utils.DeviceInfoUtil;
import com.aq.sdk.base.utils.ResUtil;
import com.aq.sdk.callback.ICurrencyCallBack;
import com.aq.sdk.callback.IExitAppCallBack;
import com.aq.sdk.callback.ILoginCallBack;
import com.aq.sdk.callback.IPayCallBack;
import com.aq.sdk.callback.ISdkBaseCallBack;
import com.aq.sdk.callback.IShareCallBack;
import com.aq.sdk.callback.IUnReadMessageListener;
import com.aq.sdk.callback.IWebActivitiesCallBack;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.model.ShareInfo;
import com.aq.sdk.model.UserRoleInfo;
import com.aq.sdk.model.WebActivitiesInfo;
import com.aq.sdk.plug.AppPay;
import com.aq.sdk.plug.AppUser;

import java.util.UUID;

/**
 * 聚合 SDK 入口：初始化、登录、支付、绑定、客服、分享、角色事件与生命周期
 */
public class AbMixSdk {
    /** setEvent types: create role, enter game, level up. */
    public static final int EVENT_CREATE_ROLE = 1;
    /**
     * Only this event type makes setEvent start recovering unconsumed purchases.
     */
    public static final int EVENT_ENTER_GAME = 2;
    public static final int EVENT_LEVEL_UP = 3;

    /**
     * Created eagerly when the class loads; getInstance returns this one object.
     */
    private static final AbMixSdk INSTANCE = new AbMixSdk();

    public static AbMixSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call instead of being stored, so each call reaches the current AbSdkImpl
     * instance.
     */
    private AbSdkImpl impl() {
        return AbSdkImpl.getInstance();
    }

    /**
     * A key missing from the config reads as 0 and so as off; a value of 2 is also off, because
     * getOpen accepts only 1.
     */
    private boolean support(String key) {
        return CommonUtils.getOpen(impl().getSdkConfig().getInt(key));
    }

    /** A new session starts with the host activity. */
    public void onCreate() {
        // Replaces the id BaseLibManager made when it was loaded, so each host onCreate begins a
        // new session id.
        BaseLibManager.sessionId = UUID.randomUUID().toString();
    }

    public void init(Activity activity, ISdkBaseCallBack callBack) {
        impl().init(activity, callBack);
    }

    public void addUnReadServiceMessageListener(IUnReadMessageListener listener) {
        impl().setUnReadMessageListener(listener);
    }

    public void setCurrencyCallback(ICurrencyCallBack callBack) {
        AppPay.getInstance().setCurrencyCallback(callBack);
    }

    public void login(ILoginCallBack callBack) {
        impl().login(callBack);
    }

    public void logout() {
        impl().logout();
    }

    /** Called from any thread (the game's pay runs on a worker); the pay UI starts on the main thread. */
    public void pay(PayInfo payInfo, IPayCallBack callBack) {
        // post returns at once and the pay runs later on the main looper, so an exception inside
        // impl().pay is not thrown back to the calling thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> impl().pay(payInfo, callBack));
    }

    public String getUserId() {
        return impl().getUserId();
    }

    public String getToken() {
        return impl().getToken();
    }

    public boolean isCpDebug() {
        return impl().isCpDebug();
    }

    public int getCurrChannel() {
        return impl().getCurrChannel();
    }

    public String getAdId(Activity activity) {
        return DeviceInfoUtil.getAdId(activity);
    }

    /** Extra purchase data of the channel's pay SDK; Google Play needs none. */
    public String getPurchaseSdkInfo(Activity activity) {
        return "";
    }

    /** Role events keep the role; entering the game also starts the recovery of unconsumed purchases. */
    public void setEvent(int eventType, String eventName, UserRoleInfo info) {
        // The flag is true only for EVENT_ENTER_GAME (2); types 1 and 3 just pass on the role
        // info.
        AppUser.getInstance().setExtraData(info, eventType == EVENT_ENTER_GAME);
    }

    public boolean supportLogout() {
        return support("supportLogout");
    }

    public boolean supportBind() {
        return support("supportBind");
    }

    public boolean isAccountBound(Activity activity) {
        return !impl().getAccountList().isEmpty();
    }

    public void bindAccount(Activity activity) {
        impl().bindAccount(activity);
    }

    public int supportShare() {
        // Returns the raw config int rather than a boolean, so callers see whatever value is
        // configured.
        return impl().getSdkConfig().getInt("supportShare");
    }

    /** Shares through the system's share sheet. */
    public void share(Activity activity, ShareInfo info, IShareCallBack callBack) {
        // The text is the content alone when url is null, else content, a space and the url; for
        // example "Play now" plus url U becomes "Play now U".
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.title)
                .putExtra(Intent.EXTRA_TEXT, info.url == null ? info.content : info.content + " " + info.url);
        try {
            activity.startActivity(Intent.createChooser(send, info.title));
            // Success is reported as soon as the chooser starts, before the user picks a target or
            // shares.
            callBack.onSuccess();
        } catch (ActivityNotFoundException e) {
            // With no activity able to handle the intent, the share is reported as cancelled.
            callBack.onCancel();
        }
    }

    public boolean supportCustomerService() {
        return support("supportCustomerService");
    }

    public int getUnReadServiceMessageCount() {
        return impl().getUnReadCount();
    }

    /** Opening the customer service page reads its messages. */
    public void showCustomerServicePage(Activity activity) {
        impl().showPage(activity, "service", null);
        // The count is reset right after the page is asked to open, without waiting for the page
        // to show.
        impl().setUnReadCount(0);
    }

    public boolean supportAccountCenter() {
        return support("supportAccountCenter");
    }

    public void showAccountCenter(Activity activity) {
        impl().showPage(activity, "account", null);
    }

    public void showNetworkTestPage(Activity activity) {
        impl().showPage(activity, "network", null);
    }

    public void showCustomizeScoreUi(Activity activity) {
        impl().showPage(activity, "score", null);
    }

    public void showWebActivities(Activity activity, WebActivitiesInfo info, IWebActivitiesCallBack callBack) {
        // The category is form-encoded into the path, for example "new year" becomes "new+year".
        // The close callback is passed on to showPage, and onOpenAct fires right after showPage
        // returns.
        impl().showPage(activity, "activities?category=" + CommonUtils.toUrlEncoded(info.category), callBack::onCloseAct);
        callBack.onOpenAct();
    }

    public void showWebView(Activity activity, String url) {
        impl().showWebView(activity, url, null);
    }

    /** With config exitUi on the SDK asks; otherwise the game shows its own exit UI. */
    public void exit(IExitAppCallBack callBack) {
        Activity activity = impl().getActivity();
        // Falls back to the game's own exit UI when the exitUi switch is off or no activity is
        // known.
        if (!support("exitUi") || activity == null) {
            callBack.showExit();
            return;
        }
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, each
        // of which reports the choice.
        new AlertDialog.Builder(activity)
                .setMessage(ResUtil.getStringValue(activity, "exit_game"))
                .setNegativeButton(ResUtil.getStringValue(activity, "pay_cancel"), (d, w) -> callBack.onCancel())
                .setPositiveButton(ResUtil.getStringValue(activity, "pay_confirm"), (d, w) -> callBack.onFinish())
                .setCancelable(false)
                .show();
    }

    public void release() {
        // Drops both listeners held for the game so they are no longer called.
        impl().setUnReadMessageListener(null);
        AppPay.getInstance().setCurrencyCallback(null);
    }

    public void onStart() {
        impl().onStart();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
