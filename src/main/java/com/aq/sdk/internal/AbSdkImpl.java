/*
 * Singleton that holds the SDK's session state and drives its calls in order. init reads the
 * bundled JSON config, reports the device to the server and, on success, marks the SDK ready and
 * starts the Google Play layer. login then fills userId, token and the bound-account list and
 * saves the first two to preferences. pay needs a logged-in user and hands off to GooglePlaySdk,
 * and payment outcomes reach the game through onPaySuccess and onPayFail. The game's base, pay,
 * activity and unread listeners are kept in fields and called from here, and channel web pages are
 * shown in full-screen dialogs.
 */
package com.aq.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aq.sdk.GooglePlaySdk;
import com.aq.sdk.base.BaseLibManager;
import com.aq.sdk.base.NetApiClient;
import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.model.SdkConfig;
import com.aq.sdk.base.utils.CommonUtils;
import com.aq.sdk.base.utils.DeviceInfoUtil;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.file.SpUtil;
import com.aq.sdk.base.utils.gson.GsonFactory;
import com.aq.sdk.callback.ILoginCallBack;
import com.aq.sdk.callback.IPayCallBack;
import com.aq.sdk.callback.ISdkBaseCallBack;
import com.aq.sdk.callback.IUnReadMessageListener;
import com.aq.sdk.itfaces.IActivityCallback;
import com.aq.sdk.model.AbLoginResult;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.model.PayResult;
import com.aq.sdk.model.ThirdAccount;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK 实现：配置（assets/aq_sdk_config.json）、初始化、登录、支付结果、绑定、客服消息与网页
 */
public class AbSdkImpl {
    private static final String TAG = "AbSdkImpl";
    private static final AbSdkImpl INSTANCE = new AbSdkImpl();

    private Activity activity;
    /**
     * Replaced in init once the config file parses; getters called earlier read this instance
     * built from null.
     */
    private SdkConfig sdkConfig = new SdkConfig(null);
    /**
     * Set only by a successful server init; login refuses to run until then.
     */
    private boolean initialized;
    private ISdkBaseCallBack baseCallBack;
    private IActivityCallback activityCallback;
    /**
     * Replaced by every pay call, so payment outcomes go to the latest one.
     */
    private IPayCallBack payCallBack;
    private IUnReadMessageListener unReadMessageListener;
    private int unReadCount;
    /**
     * Empty means logged out: pay checks this, and logout resets both userId and token to empty.
     */
    private String userId = "";
    private String token = "";
    /**
     * Kept non-null, since every assignment swaps a null server list for an empty one.
     */
    private List<ThirdAccount> accountList = new ArrayList<>();

    public static AbSdkImpl getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public String getHost() {
        return sdkConfig.getString("host");
    }

    public int getSdkAppId() {
        return sdkConfig.getInt("appId");
    }

    public int getSubSdkAppId() {
        return sdkConfig.getInt("subAppId");
    }

    public int getCurrChannel() {
        return sdkConfig.getInt("channel");
    }

    public boolean isCpDebug() {
        return CommonUtils.getOpen(sdkConfig.getInt("cpDebug"));
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /** Reads the config, reports the device to the server, then starts the channel's pay SDK. */
    public void init(Activity activity, ISdkBaseCallBack callBack) {
        // Stored before the config read so the callback is available to every later step,
        // including the failure path.
        this.activity = activity;
        this.baseCallBack = callBack;
        // Any error opening or parsing the assets file reports onInitFail and stops before the
        // network call.
        try (Reader reader = new InputStreamReader(activity.getAssets().open("aq_sdk_config.json"), StandardCharsets.UTF_8)) {
            sdkConfig = new SdkConfig(GsonFactory.getSingletonGson().fromJson(reader, JsonObject.class));
        } catch (Exception e) {
            callBack.onInitFail("配置读取失败: " + e.getMessage());
            return;
        }
        DeviceInfoUtil.loadAdId(activity);
        JsonObject body = new JsonObject();
        body.addProperty("androidId", DeviceInfoUtil.getDeviceId(activity));
        body.addProperty("sessionId", BaseLibManager.sessionId);
        body.addProperty("channel", getCurrChannel());
        NetApiClient.init(activity, body, new ITaskListener<JsonObject>() {
            @Override
            public void onSuccess(ResponseResult<JsonObject> result) {
                // The server answered but refused, so the game gets the code and description
                // joined by a space.
                if (!result.success()) {
                    callBack.onInitFail(result.code + " " + result.description);
                    return;
                }
                initialized = true;
                // A missing data object or unreadCount field counts as 0, and the listener, if
                // set, is told.
                setUnReadCount(result.data == null || result.data.get("unreadCount") == null ? 0
                        : result.data.get("unreadCount").getAsInt());
                // Runs only after initialized is set, so the Google Play layer starts against a
                // ready SDK and the parsed config.
                GooglePlaySdk.getInstance().initSdk(activity, sdkConfig);
            }

            @Override
            public void onFailed(Throwable throwable) {
                callBack.onInitFail("初始化失败: " + throwable.getMessage());
            }
        });
    }

    public void onInitSuccess() {
        LogUtil.iT(TAG, "onInitSuccess");
        // Requires init to have stored baseCallBack first, as there is no null check.
        baseCallBack.onInitSuccess();
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    /** Logs this device in on the channel's server. */
    public void login(ILoginCallBack callBack) {
        // Before a successful init, the call fails at once with code -1 and no request is sent.
        if (!initialized) {
            callBack.onLoginFail("-1", "SDK 未初始化");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("androidId", DeviceInfoUtil.getDeviceId(activity));
        body.addProperty("sessionId", BaseLibManager.sessionId);
        body.addProperty("channel", getCurrChannel());
        NetApiClient.login(activity, body, AbLoginResult.class, new ITaskListener<AbLoginResult>() {
            @Override
            public void onSuccess(ResponseResult<AbLoginResult> result) {
                // An unsuccessful answer and empty data both count as failure, reported with the
                // server's code.
                if (!result.success() || result.data == null) {
                    callBack.onLoginFail(result.code, result.description);
                    return;
                }
                userId = result.data.getUid();
                token = result.data.getToken();
                accountList = result.data.getAccountList() == null ? new ArrayList<>() : result.data.getAccountList();
                // Saved under the same keys that logout overwrites with empty strings.
                SpUtil.putString(activity, "user_id", userId);
                SpUtil.putString(activity, "user_token", token);
                callBack.onLoginSuccess(result.data);
            }

            @Override
            public void onFailed(Throwable throwable) {
                callBack.onLoginFail("-1", throwable.getMessage());
            }
        });
    }

    /**
     * Clears the session in memory and in preferences without notifying the game; onSdkLogout adds
     * that notice.
     */
    public void logout() {
        userId = "";
        token = "";
        accountList = new ArrayList<>();
        SpUtil.putString(activity, "user_id", "");
        SpUtil.putString(activity, "user_token", "");
    }

    /** The SDK ended the session itself (account center): the game is told to log out. */
    public void onSdkLogout() {
        logout();
        baseCallBack.onLogout();
    }

    public void pay(PayInfo payInfo, IPayCallBack callBack) {
        // Stored before the login check so that the not-logged-in failure below still reaches this
        // callback.
        payCallBack = callBack;
        if (userId.isEmpty()) {
            onPayFail(payInfo, "未登录");
            return;
        }
        GooglePlaySdk.getInstance().pay(payInfo);
    }

    public void onPaySuccess(PayInfo payInfo) {
        PayResult result = new PayResult();
        result.setProductId(payInfo.getCpProductId());
        // cpPrice is in cents, so 600 becomes 6.0.
        result.setPrice(payInfo.getCpPrice() / 100f);
        payCallBack.onPaySuccess(result);
    }

    public void onPayFail(PayInfo payInfo, String msg) {
        // The code is always -1 and only the message differs; payCallBack must already have been
        // set by pay.
        payCallBack.onPayFail("-1", msg);
    }

    public List<ThirdAccount> getAccountList() {
        return accountList;
    }

    /** Binds the account to Google on the server; the bound list goes to onBindResult. */
    public void bindAccount(Activity activity) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("token", token);
        body.addProperty("type", "google");
        NetApiClient.bind(activity, body, new ITaskListener<JsonObject>() {
            @Override
            public void onSuccess(ResponseResult<JsonObject> result) {
                // Only a successful answer with data replaces the list, which is read by parsing
                // the data as a login result.
                if (result.success() && result.data != null) {
                    AbLoginResult bound = GsonFactory.getSingletonGson().fromJson(result.data, AbLoginResult.class);
                    accountList = bound.getAccountList() == null ? new ArrayList<>() : bound.getAccountList();
                }
                // Both paths report once: on any failure the game gets the unchanged current list.
                baseCallBack.onBindResult(accountList);
            }

            @Override
            public void onFailed(Throwable throwable) {
                baseCallBack.onBindResult(accountList);
            }
        });
    }

    public void setUnReadMessageListener(IUnReadMessageListener listener) {
        unReadMessageListener = listener;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int count) {
        // The listener is notified on every call, even when the count has not changed.
        unReadCount = count;
        if (unReadMessageListener != null) {
            unReadMessageListener.onUnReadMessage(count);
        }
    }

    /** Keeps the game's crash context for the next report. */
    public void cpSaveCrashInfo(Activity activity, JSONObject info) {
        // Each call overwrites the previous info under one key.
        SpUtil.putString(activity, "cp_crash_info", info.toString());
    }

    /** Opens the channel's page {host}/sdk/page/{page} for the current user; onClose runs when it closes. */
    public Dialog showPage(Activity activity, String page, Runnable onClose) {
        // Joins the query with & when page already carries a query, else with ?, e.g. page faq
        // gives {host}/sdk/page/faq?appId=..., while faq?id=3 gives ...faq?id=3&appId=.... Only
        // userId and token are URL-encoded.
        String url = getHost() + "/sdk/page/" + page + (page.contains("?") ? "&" : "?")
                + "appId=" + getSdkAppId() + "&userId=" + CommonUtils.toUrlEncoded(userId)
                + "&token=" + CommonUtils.toUrlEncoded(token) + "&lang=" + DeviceInfoUtil.getLang(activity);
        return showWebView(activity, url, onClose);
    }

    public Dialog showWebView(Activity activity, String url, Runnable onClose) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // onClose runs on every dismiss; a null onClose means no dismiss listener at all.
        if (onClose != null) {
            dialog.setOnDismissListener(d -> onClose.run());
        }
        webView.loadUrl(url);
        dialog.show();
        // Returned so the caller can close the page itself.
        return dialog;
    }
}
