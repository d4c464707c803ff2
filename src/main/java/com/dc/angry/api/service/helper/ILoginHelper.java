/*
 * Declares the operations for reporting auth results, running a third-party or social login,
 * mapping failures into login and account errors, and reading login settings; the asynchronous
 * ones return ITask values. LoginResultInfo carries the outcome of such a login, and fastjson
 * builds it through its annotated constructor. UserCenterException carries a user-center error
 * with a business code, plus optional raw data and a JSON payload.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.task.ITask;

public interface ILoginHelper {

    ITask<Void> uploadAuthInfo(boolean isSuccess, int type, int step, LoginResultInfo payload);
    ITask<LoginResultInfo> thirdChannelOrSocialLogin(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist, boolean firstLoginInSession);
    ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable error);
    <T> ITask<T> doOnErrorForAccount(Throwable error);
    IAccountService.AccountEx wrapperException(Throwable throwable);
    boolean isNeedCompareDeviceIdWhenUnregister();
    /**
     * Returns a boxed Boolean, unlike its neighbours, so callers that unbox it should allow for
     * the null the type permits.
     */
    Boolean isThirdLoginType();
    boolean isV4UserCenter();
    void thirdChannelLogout(boolean flag);
    class LoginResultInfo {
        private final String uid;
        private final String token;
        private final boolean isTourist;
        private final String serviceProvider;
        private final String refreshToken;
        private final String attach;
        @JSONCreator
        public LoginResultInfo(
                @JSONField(name = "uid") String uid,
                @JSONField(name = "token") String token,
                @JSONField(name = "isTourist") boolean isTourist,
                @JSONField(name = "serviceProvider")String serviceProvider,
                @JSONField(name = "refreshToken")String refreshToken,
                @JSONField(name = "attach")String attach
        ) {
            this.uid = uid;
            this.token = token;
            this.isTourist = isTourist;
            this.serviceProvider = serviceProvider;
            this.refreshToken = refreshToken;
            this.attach = attach;
        }

        /**
         * Not a constructor argument and not final: it starts false and is set after construction,
         * apart from the JSON-backed fields.
         */
        private boolean firstLoginTag;

        public void setFirstLoginTag(boolean firstLoginTag) {
            this.firstLoginTag = firstLoginTag;
        }
        public boolean getFirstLoginTag()
        {
            return firstLoginTag;
        }

        public boolean getIsTourist() {
            return isTourist;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getServiceProvider() {
            return serviceProvider;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public String getAttach() {
            return attach;
        }

    }
    /**
     * The info text is not passed to the RuntimeException constructor, so getMessage() stays null
     * and the text is reached through getUserMessage().
     */
    class UserCenterException extends RuntimeException implements IBusinessCodeException {
        private final String info;
        private final Integer code;
        private final String userCenterData;
        private final JSONObject payload;
        /**
         * This form leaves data and payload null. Use the four-argument form when the raw
         * user-center response should travel with the error.
         */
        public UserCenterException(String info, Integer code) {
            this.info = info;
            this.code = code;
            this.userCenterData = null;
            this.payload = null;
        }

        public UserCenterException(String info, Integer code, String data, JSONObject payload) {
            this.info = info;

            this.code = code;
            this.userCenterData = data;
            this.payload = payload;
        }

        @Override
        public String getUserMessage() {
            return info;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        public String getData() { return userCenterData; }

        public JSONObject getPayload() { return payload; }
    }
}
