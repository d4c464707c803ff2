/*
 * Logs in through the third-party SDK and exposes the result as a UidAndToken. login rejects a
 * failed SDK init at once, then waits up to five seconds on the shared init latch before starting
 * the SDK login inside a task. The success callback builds an extra JSON payload and caches the
 * result for getLoginInfo. logout acts only when the SDK supports it, and it notifies the single
 * static listener set through registerUserStateListener.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.login;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aq.sdk.AbMixSdk;
import com.aq.sdk.callback.ILoginCallBack;
import com.aq.sdk.model.AbLoginResult;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuOverseaThirdSdkService;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.TimeUnit;

public class ChuangKuOverseaSocialService implements ISocialLoginService {

    /**
     * Null until a login succeeds; each later success overwrites it, and logout does not clear it.
     */
    private UidAndToken mUidAndToken;

    /**
     * Static, so one listener is shared by every instance, and registering replaces any earlier
     * one.
     */
    public static IUserStateListener userStateListener;

    @Override
    public boolean isTourist() {
        return false;
    }

    @Override
    public UidAndToken getLoginInfo() {
        return mUidAndToken;
    }

    @Override
    public ITask<UidAndToken> login(Activity activity) {

        //如果初始化失败直接拉起error,提醒用户重新登录
        if (ChuangKuOverseaThirdSdkService.chuangKuInitStatus.get() == -1) {

            // Checked before waiting, so a known init failure returns immediately instead of
            // spending the five-second wait.
            return Tasker.error(ILoginService.LoginExFactory.LOGIN_THIRD_INIT_ERROR.create(null, null,
                    "创酷SDK初始化失败，请重新登录游戏"));
        }


        //登录前最多等待5秒初始化完成，未完成则返回错误

        try {
            // await returns false if the latch has not reached zero within five seconds, which
            // produces the in-progress error below.
            boolean isInitFinished = ChuangKuOverseaThirdSdkService.sCountDownLatch.await(5, TimeUnit.SECONDS);

            if (!isInitFinished) {
                return Tasker.error(ILoginService.LoginExFactory.LOGIN_THIRD_INIT_ING.create(null, null,
                        "创酷SDK还未初始化完，请重试"));
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Bridges the callback-based SDK login into an ITask. Each SDK callback completes the
        // emitter with either an error or the login result.
        return Tasker.empty().<UidAndToken>hookMap((o, emitter) -> {

            AbMixSdk.getInstance().login(new ILoginCallBack() {

                @Override
                public void onLoginFail(String errorCode, String msg) {
                    // A null or empty code or message becomes an empty string, so the combined
                    // error text never contains "null".
                    String code = TextUtils.isEmpty(errorCode) ? "" : errorCode;
                    String msg2 = TextUtils.isEmpty(msg) ? "" : msg;
                    Agl.i("ChuangKuThirdSdkService onLoginSuccess %s -- %s", code, msg2);
                    emitter.onError(ILoginService.LoginExFactory.LOGIN_THIRD_ERROR.create(null, null, code + msg2));
                }

                @Override
                public void onLoginSuccess(AbLoginResult abLoginResult) {

                    //是否是测试环境
                    boolean isCpDebug = AbMixSdk.getInstance().isCpDebug();


                    //渠道id
                    JSONObject jsonObject = new JSONObject();
                    // 渠道号无法转为数字时按原字符串存储
                    try {
                        // A numeric channel is stored as an integer, for example "12" becomes 12.
                        // A non-numeric or null channel makes valueOf throw and is stored as the
                        // raw value instead.
                        jsonObject.put("channel_id", Integer.valueOf(abLoginResult.getChannel()));
                    } catch (Exception e) {
                        jsonObject.put("channel_id", abLoginResult.getChannel());
                    }


                    //SDK接入信息，为空时使用空对象

                    String sdkInfo = AbMixSdk.getInstance().getPurchaseSdkInfo(activity);

                    if (TextUtils.isEmpty(sdkInfo)) {
                        sdkInfo = "{}";
                    }

                    // Stored as a JSON string value, not a nested object, so an empty result is
                    // sent as the text "{}".
                    jsonObject.put("sdk_info", sdkInfo);

                    jsonObject.put("dc_sandbox", isCpDebug);


                    //保存登录的账号列表信息

                    ChuangKuOverseaThirdSdkService.sAccountList = abLoginResult.getAccountList();


                    Agl.i("ChuangKuThirdSdkService onLoginSuccess %s", JSON.toJSONString(abLoginResult));


                    String sender = "562";

                    // The extra JSON carries channel_id, sdk_info and dc_sandbox. The result is
                    // cached before it is emitted, so getLoginInfo already returns it when callers
                    // receive it.
                    mUidAndToken = new UidAndToken(sender, abLoginResult.getUid(), abLoginResult.getToken(), jsonObject.toJSONString());

                    emitter.onSuccess(mUidAndToken);

                }
            });

        }).toTask();
    }

    @Override
    public void logout(Activity activity) {

        if (AbMixSdk.getInstance().supportLogout()) {

            AbMixSdk.getInstance().logout();

            // Read into a local so that an unregister between the null check and the call cannot
            // null the reference being used.
            IUserStateListener listener = userStateListener;
            if (listener != null) {
                listener.onLogout(2);
            }

        } else {
            Log.i("ChuangKuThirdSdkService", "该渠道不支持登出");
        }
    }

    @Override
    public Action0 registerUserStateListener(IUserStateListener listener) {
        ChuangKuOverseaSocialService.userStateListener = listener;
        // The returned action sets the shared field to null, whatever listener it holds at that
        // moment.
        return () -> ChuangKuOverseaSocialService.userStateListener = null;
    }
}
