/*
 * Serves as the login helper service. onServiceLoad keeps the parsed Config and creates a
 * UsercenterV4Edition, and login, auto-login and auth upload calls are handed to that edition
 * unchanged. The other main job is error translation: wrapperException and doOnErrorForLogin turn
 * gateway, user-center, social and authentication failures into account or login exceptions, and
 * some user-center codes also clear or save local user data. The userService and
 * packageInnerService fields are filled in by the provider's findings. onServiceLoad must run
 * before any login, upload or config read, because editionHelper and config are null until then.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.abs.exception.ExceptionUtil;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.helper.edition.LoginEdition;
import com.dc.angry.inner.service.helper.edition.UsercenterV4Edition;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(ILoginHelper.class)
public class LoginHelper implements ILoginHelper, IServiceLifecycle<LoginHelper.Config> {
    /**
     * Set by the provider's IUserService finding. It is used for logout and, in
     * saveUnregisterUserInfo, for storing unregister info.
     */
    public IUserService userService;
    public IPackageInnerService packageInnerService;


    /**
     * Created in onServiceLoad. Every login, auto-login and upload call goes through it, so it
     * must be set before those calls.
     */
    public LoginEdition editionHelper;

    public Config config;

    @Override
    public void onServiceLoad(Config config) {
        this.config = config;
        editionHelper = new UsercenterV4Edition();
    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceUnload() {

    }


    @Override
    public void thirdChannelLogout(boolean killProcess) {
        userService.userLogout(killProcess);
    }

    @Override
    public boolean isV4UserCenter() {
        return true;
    }

    @Override
    public ITask<ILoginHelper.LoginResultInfo> thirdChannelOrSocialLogin(
            ISocialLoginService.UidAndToken userCenterKey,
            String pluginMsg,
            boolean needSwitchAccount,
            boolean isAutoLogin) {
        // The flag only picks the edition method. For example, isAutoLogin true calls autoLogin
        // with the same key, message and switch flag.
        return isAutoLogin ? editionHelper.autoLogin(userCenterKey, pluginMsg, needSwitchAccount) : editionHelper.login(userCenterKey, pluginMsg, needSwitchAccount);
    }

    @Override
    public ITask<Void> uploadAuthInfo(boolean performCheckToken, int userMsg, int logicalExMsg, LoginResultInfo loginResultInfo) {
        return editionHelper.uploadAuthInfo(performCheckToken, userMsg, logicalExMsg, loginResultInfo);
    }

    @Override
    public boolean isNeedCompareDeviceIdWhenUnregister() {
        // Reads the flag parsed from the unregister_need_compare_device key; config is only set in
        // onServiceLoad.
        return config.mShouldCompareDeviceIdWhenUnregister;
    }

    @Override
    public Boolean isThirdLoginType() {
        return false;
    }

    /**
     * Built by fastjson through the JSONCreator constructor, which maps the JSON key
     * unregister_need_compare_device to the final flag.
     */
    public static class Config {
        private final boolean mShouldCompareDeviceIdWhenUnregister;

        @JSONCreator
        public Config(
                @JSONField(name = "unregister_need_compare_device") boolean shouldCompareDeviceIdWhenUnregister
        ) {
            mShouldCompareDeviceIdWhenUnregister = shouldCompareDeviceIdWhenUnregister;
        }
    }

    /**
     * Starts from ACCOUNT_UNKNOWN wrapping t and replaces it only for the gateway, user-center and
     * social types below. An AccountEx is returned unchanged, and any other Throwable ends as
     * ACCOUNT_UNKNOWN.
     */
    @Override
    public IAccountService.AccountEx wrapperException(Throwable t) {
        if (t instanceof IAccountService.AccountEx) {
            return (IAccountService.AccountEx) t;
        }
        IAccountService.AccountEx ex = IAccountService.AccountExFactory.ACCOUNT_UNKNOWN.create(t);
        if (t instanceof IBaseGatewayService.GatewayEx) {
            IBaseGatewayService.GatewayEx gatewayEx = (IBaseGatewayService.GatewayEx) t;
            // A session-token error needs both code 904004 and a passing token check, and it
            // carries the plugin code and message. Any other gateway failure, including 904004
            // when the check fails, becomes ACCOUNT_GATEWAY_ERROR with the gateway code and
            // describer.
            if (gatewayEx.getCode() == 904004 && ExceptionUtil.isGatewayTokenError(gatewayEx)) {
                ex = IAccountService.AccountExFactory.ACCOUNT_SESSION_TOKEN_INVALID.create(gatewayEx, gatewayEx.getPluginCode(), gatewayEx.getPluginMessage());
            } else {
                ex = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_ERROR.create(gatewayEx, gatewayEx.getCode(), gatewayEx.getDescriber());
            }
        } else if (t instanceof UserCenterException) {
            UserCenterException userCenterEx = (UserCenterException) t;
            int code = userCenterEx.getCode();
            // 清空本地保存的用户信息
            if (code >= 304 && code <= 306) {
                PreferManager.remove("longe_login_user_info", "");
            }

            // Only codes 345 and 346 map to a refresh-token error carrying the user message.
            if (code >= 345 && code <= 346) {
                ex = IAccountService.AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(t, userCenterEx.getCode(), userCenterEx.getUserMessage());
            } else if (code == 389) {
                saveUnregisterUserInfo(userCenterEx.getData(), userCenterEx.getPayload());
                ex = IAccountService.AccountExFactory.ACCOUNT_USER_UNREGISTER.create(t, userCenterEx.getCode(), userCenterEx.getUserMessage());
            } else {
                ex = IAccountService.AccountExFactory.ACCOUNT_UCENTER_ERROR.create(t, userCenterEx.getCode(), userCenterEx.getUserMessage());
            }
        } else if (t instanceof ISocialLoginService.SocialEx) {
            ISocialLoginService.SocialEx socialEx = (ISocialLoginService.SocialEx) t;
            // Code 998002 maps to a cancel, and every other social code maps to a third-party
            // error; both carry the plugin code and message.
            if (socialEx.getCode() == 998002) {
                ex = IAccountService.AccountExFactory.ACCOUNT_THIRD_CANCEL.create(t, socialEx.getPluginCode(), socialEx.getPluginMessage());
            } else {
                ex = IAccountService.AccountExFactory.ACCOUNT_THIRD_ERROR.create(t, socialEx.getPluginCode(), socialEx.getPluginMessage());
            }
        }
        return ex;
    }


    @Override
    public <T> ITask<T> doOnErrorForAccount(Throwable t) {
        // Returns an already-failed task; T is free because the task never yields a value.
        return Tasker.error(wrapperException(t));
    }

    @Override
    public ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable t) {
        // Mirrors wrapperException but for login results. Gateway errors get no token check, there
        // is no refresh-token case, codes 304 to 306 clear nothing, and AuthEx is mapped too. A
        // LoginEx passes through, and unknown types stay LOGIN_UNKNOWN.
        ILoginService.LoginEx neoEx = ILoginService.LoginExFactory.LOGIN_UNKNOWN.create(t);
        if (t instanceof ILoginService.LoginEx) {
            neoEx = (ILoginService.LoginEx) t;
        } else if (t instanceof IBaseGatewayService.GatewayEx) {
            IBaseGatewayService.GatewayEx gatewayEx = (IBaseGatewayService.GatewayEx) t;
            neoEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_ERROR.create(gatewayEx, gatewayEx.getCode(), gatewayEx.getDescriber());
        } else if (t instanceof UserCenterException) {
            ILoginService.LoginExFactory factory;
            UserCenterException userCenterEx = (UserCenterException) t;
            // As in wrapperException, code 389 stores unregister info before the exception is
            // created; all other user-center codes share LOGIN_UCENTER_ERROR.
            if (userCenterEx.getCode() == 389) {
                factory = ILoginService.LoginExFactory.LOGIN_ACCOUNT_UNREGISTER;
                saveUnregisterUserInfo(userCenterEx.getData(), userCenterEx.getPayload());
            } else {
                factory = ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR;
            }
            neoEx = factory.create(t, userCenterEx.getCode(), userCenterEx.getUserMessage());
        } else if (t instanceof ISocialLoginService.SocialEx) {
            ISocialLoginService.SocialEx socialEx = (ISocialLoginService.SocialEx) t;
            ILoginService.LoginExFactory factory;
            if (socialEx.getCode() == 998002) {
                factory = ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL;
            } else {
                factory = ILoginService.LoginExFactory.LOGIN_THIRD_ERROR;
            }
            // The cause passed here is socialEx, the same object as t.
            neoEx = factory.create(socialEx, socialEx.getPluginCode(), socialEx.getPluginMessage());
        } else if (t instanceof IAuthenticateService.AuthEx) {
            IAuthenticateService.AuthEx authEx = (IAuthenticateService.AuthEx) t;
            neoEx = ILoginService.LoginExFactory.LOGIN_AUTHENTICATE_ERROR.create(t, authEx.getPluginCode(), authEx.getPluginMessage());
        }
        return Tasker.error(neoEx);
    }

    /**
     * 记录未注册用户信息
     */
    public final void saveUnregisterUserInfo(String apiResultData, JSONObject payload) {
        // Stores nothing when the data string is null or empty or the payload is null. Otherwise
        // the data is parsed as a JSON object to read the token, while the provider and tourist
        // flag come from the payload.
        if (!TextUtils.isEmpty(apiResultData) && payload != null) {
            JSONObject jsonObject = JSON.parseObject(apiResultData);
            String sessionToken = jsonObject.getString("longeToken");
            String provider = payload.getString("longeProvider");
            Boolean isTourist = payload.getBoolean("longeTourist");
            // getBoolean yields null for an absent key, so a missing tourist flag skips the
            // update, as an empty token or provider does.
            if (!TextUtils.isEmpty(sessionToken) && !TextUtils.isEmpty(provider) && isTourist != null) {
                IUserService.UnregisterUserInfo unregisterUserInfo = new IUserService.UnregisterUserInfo(sessionToken, provider, isTourist);
                userService.updateUnregisterUserInfo(unregisterUserInfo);
            }
        }
    }
}
