/*
 * Defines the login contract. login runs through an Aop-annotated call and yields the signed-in
 * UserInfo through an ITask, logout ends the session, and registerUserStateListener hands an
 * Action0 back to the caller. UserInfo is an immutable record that fastjson builds from JSON
 * through its annotated constructor. Login failures become LoginEx, created only through
 * LoginExFactory constants that each fix one numeric code and message.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;

public interface ILoginService {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * inlined into callers; changing a value means recompiling those callers.
     */
    int DEFAULT_TYPE = 0; // 默认
    int SWITCH_ACCOUNT_TYPE = 1; // 切换账户
    int USER_NOT_AUTHENTICATE = 2; // 用户没有完成实名认证

    /**
     * The handler is named by a string, so renaming or moving that class is not caught at compile
     * time.
     */
    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<UserInfo> login();
    void logout();
    Action0 registerUserStateListener(IUserStateListener listener);

    /**
     * All fields are final and set only in the constructor, so a UserInfo never changes after it
     * is parsed.
     */
    class UserInfo {

        private final String uid;
        private final String token;
        private final boolean isTourist;
        private final String serviceProvider;
        private final String refreshToken;

        /**
         * JSONCreator makes fastjson build instances through this constructor, and each JSONField
         * name binds a JSON key to a parameter. The key names must therefore match the payload,
         * whatever the parameter names are.
         */
        @JSONCreator
        public UserInfo(@JSONField(name = "uid") String uid,
                        @JSONField(name = "token") String token,
                        @JSONField(name = "isTourist") boolean isTourist,
                        @JSONField(name = "serviceProvider") String serviceProvider,
                        @JSONField(name = "refreshToken") String refreshToken) {
            this.uid = uid;
            this.token = token;
            this.isTourist = isTourist;
            this.serviceProvider = serviceProvider;
            this.refreshToken = refreshToken;
        }
        /**
         * Named getIsTourist rather than isTourist, so bean introspection reports a property
         * called isTourist, the same key the constructor reads.
         */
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
    }

    /**
     * Constants are not in code order (901008 and 901009 come before 901002), so ordinal() does
     * not follow the code; read the stored code field instead.
     */
    enum LoginExFactory implements IExFactory<LoginEx> {

        // 登录出现的错误码和描述
        LOGIN_THIRD_ERROR                           (901001  ,   "获取第三方授权信息时，第三方接口返回了失败的结果"),
        // 登录出现的错误码和描述
        LOGIN_THIRD_INIT_ING                        (901008  ,   "第三方渠道初始化中"),
        // 登录出现的错误码和描述
        LOGIN_THIRD_INIT_ERROR                      (901009  ,   "第三方渠道初始化失败，请重启游戏"),
        // 登录出现的错误码和描述
        LOGIN_THIRD_CANCEL                          (901002  ,   "获取第三方授权信息时，用户取消了授权操作"),

        // 登录出现的错误码和描述
        LOGIN_UCENTER_ERROR                         (901003  ,   "SDK向用户中心请求登录时，用户中心返回了失败的结果"),

        // 网关请求异常
        LOGIN_GATEWAY_ERROR                         (901004  ,   "SDK向网关发起请求时，网络出现了异常"),

        // 实名认证未通过
        LOGIN_AUTHENTICATE_ERROR                    (901005  ,   "实名认证出现异常"),

        // 账号处于注销状态
        LOGIN_ACCOUNT_UNREGISTER                    (901006  ,   "账号处于注销状态"),

        // 登录时出现的未知异常
        LOGIN_UNKNOWN                               (901999  ,   "SDK发生了未知异常"),
        ;

        private final int code;
        private final String message;

        LoginExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public LoginEx create() {
            return create((Throwable) null);
        }

        /**
         * Carries only a sub-code; the cause and sub-message are null.
         */
        public LoginEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public LoginEx create(Throwable cause) {
            // Derives the sub-message from the cause through DcEx.extractSubMessage and leaves the
            // sub-code null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public LoginEx create(Throwable cause, Integer subCode, String subMessage) {
            return new LoginEx(this.message, this.code, cause, subCode, subMessage);
        }
    }

    class LoginEx extends DcEx{

        /**
         * Private, so only LoginExFactory in this interface can construct it.
         */
        private LoginEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }
}
