/*
 * Login against the V4 user centre: a platform or own-account ("100") credential is exchanged for
 * a game session (uid, user token, refresh token), which is stored in IUserService as the game
 * user. The first login of an account is flagged for the register notice. uploadAuthInfo sends a
 * real-name result for the logged-in user. Errors with a non-zero code become
 * UserCenterException; the callers map them.
 */
package com.dc.angry.inner.service.helper.edition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.IUsercenterV4;
import com.dc.angry.api.gateway.DynamicBackend;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public class UsercenterV4Edition implements LoginEdition {
    private IUsercenterV4 mApi;

    /**
     * The remote service is fetched from DynamicBackend on the first call and reused after that.
     */
    private IUsercenterV4 api() {
        if (mApi == null) {
            mApi = DynamicBackend.getRemoteService(IUsercenterV4.class);
        }
        return mApi;
    }

    @Override
    public ITask<ILoginHelper.LoginResultInfo> login(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist) {
        // login and autoLogin differ only in the autoLogin flag that request puts in the request
        // bean.
        return request(uidAndToken, serviceProvider, isTourist, false);
    }

    @Override
    public ITask<ILoginHelper.LoginResultInfo> autoLogin(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist) {
        return request(uidAndToken, serviceProvider, isTourist, true);
    }

    private ITask<ILoginHelper.LoginResultInfo> request(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist, boolean autoLogin) {
        // The user and device services are looked up on every call rather than kept in fields.
        IUserService userService = ServiceFinderProxy.findService(IUserService.class);
        IDeviceService deviceService = ServiceFinderProxy.findService(IDeviceService.class);
        // The request carries the login type from getLoginType(false), the platform uid, token and
        // attach, the device id from IDeviceService, and the autoLogin flag.
        IUsercenterV4.UsercenterClientLoginReqBean reqBean = new IUsercenterV4.UsercenterClientLoginReqBean(
                uidAndToken.getLoginType(false), uidAndToken.uid, uidAndToken.token, uidAndToken.getAttach(),
                deviceService.getDcDeviceId(), autoLogin);
        return Tasker.from(api().usercenterClientLogin(reqBean)).map(resp -> {
            // A non-zero code fails the task with an exception that carries the server info and
            // code, the data serialized as JSON, and a payload with the provider and tourist flag
            // under the keys longeProvider and longeTourist.
            if (resp.code != 0) {
                JSONObject payload = new JSONObject();
                payload.put("longeProvider", serviceProvider);
                payload.put("longeTourist", isTourist);
                throw new ILoginHelper.UserCenterException(resp.info, resp.code, JSON.toJSONString(resp.data), payload);
            }
            IUsercenterV4.LoginData data = resp.data;
            // The session is stored as the game user before the result is returned, so
            // IUserService already holds the new uid and tokens when the caller's continuation
            // runs.
            userService.updateGameUserInfo(new ILoginService.UserInfo(data.uid, data.userToken, isTourist, serviceProvider, data.refreshToken));
            // The result repeats the stored fields and adds the attach from the incoming
            // credential.
            ILoginHelper.LoginResultInfo result = new ILoginHelper.LoginResultInfo(data.uid, data.userToken, isTourist, serviceProvider, data.refreshToken, uidAndToken.getAttach());
            result.setFirstLoginTag(data.firstLogin);
            return result;
        }).toTask();
    }

    @Override
    public ITask<Void> uploadAuthInfo(boolean isVerify, int realNameType, int age, ILoginHelper.LoginResultInfo loginResultInfo) {
        // Only the token is taken from loginResultInfo, so this needs the result of a successful
        // login.
        IUsercenterV4.UsercenterClientUploadAuthInfoReqBean reqBean = new IUsercenterV4.UsercenterClientUploadAuthInfoReqBean(
                loginResultInfo.getToken(), isVerify, realNameType, age);
        // The explicit <Void> is needed because the mapper returns null; a successful upload
        // yields null.
        return Tasker.from(api().usercenterClientUploadAuthInfo(reqBean)).<Void>map(resp -> {
            if (resp.code != 0) {
                // Unlike login errors, this exception carries only the info and the code, with no
                // data or payload.
                throw new ILoginHelper.UserCenterException(resp.info, resp.code);
            }
            return null;
        }).toTask();
    }
}
