/*
 * Exposes one asynchronous query for a user's real-name state, which returns a RealNameInfo
 * holder. Errors are represented by AuthExFactory constants carrying 908xxx codes, which build
 * AuthEx instances.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface IAuthenticateService {

    /**
     * 查询用户认证信息
     */
    ITask<RealNameInfo> queryAuthenticateState();

    class RealNameInfo {
        /**
         * The three TYPE constants name the values kept in realNameType; nothing here enforces
         * that range.
         */
        public static final int TYPE_UNVERIFY = 0; // 未实名
        public static final int TYPE_NONAGE = 1;   //未成年
        public static final int TYPE_ADULT = 2;   //成年


        public boolean isVerify;  //是否真实实名
        public int realNameType; //0:否、1:未成年、2：成年
        public String birthday; //生日
        public int age; //年龄
        public int genderType;  //性别


        public RealNameInfo() {
        }

        /**
         * Sets only the verification flag and the type; birthday stays null, and age and
         * genderType stay 0.
         */
        public RealNameInfo(boolean isVerify, int realNameType) {
            this.isVerify = isVerify;
            this.realNameType = realNameType;
        }
    }

    enum AuthExFactory implements IExFactory<AuthEx> {
        /**
         * 实名认证时，第三方返回错误
         **/
        AUTHENTICATE_THIRD_ERROR(908001, "实名认证时，第三方返回错误"),

        /**
         * 实名认证时，用户取消操作
         **/
        AUTHENTICATE_THIRD_CANCEL(908002, "实名认证时，用户取消操作"),
        /**
         * 向用户中心请求认证时，用户中心返回了失败的结果
         **/
        AUTHENTICATE_UCENTER_ERROR(908003, "向用户中心请求认证时，用户中心返回了失败的结果"),
        /**
         * SDK向网关发起请求时，网络出现了异常
         **/
        AUTHENTICATE_GATEWAY_ERROR(908004, "SDK向网关发起请求时，网络出现了异常"),
        /**
         * 请求实名认证时，网关返回了Token异常的错误
         **/
        AUTHENTICATE_TOKEN_ERROR(908005, "请求实名认证时，网关返回了Token异常的错误"),
        /**
         * SDK发生了未知异常
         **/
        AUTHENTICATE_UNKNOWN(908999, "SDK发生了未知异常");

        private final int code;
        private final String message;

        AuthExFactory(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public AuthEx create() {
            // The cast is required: a bare null would match both create(Throwable) and
            // create(Integer), an ambiguous call that does not compile.
            return create((Throwable) null);
        }

        public AuthEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AuthEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public AuthEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AuthEx(message, code, cause, subCode, subMessage);
        }
    }

    class AuthEx extends DcEx {

        /**
         * Private, so AuthEx objects come only from code inside IAuthenticateService, here the
         * factory.
         */
        private AuthEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }
}
