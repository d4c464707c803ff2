/*
 * Declares the asynchronous account operations, each returning an ITask of a user info, AngryVoid,
 * a list or a flag, plus plain data holders and an error factory. Every failure kind is an
 * AccountExFactory constant holding a fixed 902xxx code and message; callers pick a constant and
 * call create to get an AccountEx. Only deleteToken is synchronous.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * 账号相关服务
 */
public interface IAccountService {

    /**
     * 切换账号，通过Token静默登录
     */
    ITask<ILoginService.UserInfo> tokenLogin();

    /**
     * 刷新用户信息，获取最新的用户信息以及授权码
     */
    ITask<ILoginService.UserInfo> refreshUserToken();

    /**
     * 邮箱+密码登录游戏
     */
    ITask<ILoginService.UserInfo> emailLogin(String account, String password);

    /**
     * Takes only a platform string and, unlike the login methods, yields AngryVoid rather than a
     * UserInfo.
     */
    ITask<AngryVoid> bind(String platform);

    /**
     * 获取邮箱验证码
     *
     * @param account
     * @param type
     * @return
     */
    ITask<AngryVoid> getCaptchaFromEmail(String account, int type);

    /**
     * 注册账号
     *
     * @param account
     * @param password
     * @param captcha
     * @param promoCode
     * @param birthday
     * @return
     */
    ITask<ILoginService.UserInfo> registerAccountFromEmail(String account, String password, String captcha, String promoCode, String birthday);

    /**
     * 验证邮箱和验证码
     *
     * @param account
     * @param captcha
     * @return
     */
    ITask<AngryVoid> checkOldMailCaptcha(String account, String captcha);

    /**
     * 绑定邮箱，账号邮箱验证，登录后再绑定
     *
     * @param account
     * @param captcha
     * @return
     */
    ITask<AngryVoid> accountBindEmail(String account, String captcha);

    /**
     * 修改绑定邮箱，验证完旧邮箱验证码，登录后再修改
     *
     * @param oldAccount
     * @param oldCaptcha
     * @param newAccount
     * @param newCaptcha
     * @return
     */
    ITask<AngryVoid> changeBindEmail(String oldAccount, String oldCaptcha, String newAccount, String newCaptcha);

    /**
     * 重置密码
     *
     * @param account    手机号/邮箱
     * @param captcha    验证码
     * @param password   新密码
     * @param verifyType 验证类型
     * @return
     */
    ITask<AngryVoid> resetPasswordByEmail(String account, String captcha, String password, int verifyType);

    /**
     * 根据deviceId获取绑定的邮箱列表
     *
     * @param mail
     * @return
     */
    ITask<List<String>> getEmailListByDeviceId(String mail);

    /**
     * 获取账号可以绑定的渠道列表
     *
     * @return
     */
    ITask<List<String>> getBindingList();

    /**
     * 检验邮箱是否已经绑定账号
     *
     * @return
     */
    ITask<Boolean> checkEmailIsBind(String email);

    /**
     * 查询用户信息
     *
     * @return
     */
    ITask<UserInfoData> queryUserInfo();

    /**
     * 删除玩家存储的数据
     */
    public void deleteToken();

    /**
     * 申请注销账号
     *
     * @return
     */
    ITask<AngryVoid> unregisterAccount();

    /**
     * 撤销注销账号
     *
     * @return
     */
    ITask<AngryVoid> revokeUnregisterAccount();

    /**
     * Mutable holder with three public string fields and the default constructor; nothing here
     * fills or checks them.
     */
    class BindInfo {
        public String platform;
        public String state;
        public String token;
    }

    /**
     * Pairs an account string with a password string in public mutable fields, both null until
     * assigned.
     */
    class AccountInfo {
        public String account;
        public String password;
    }


    /**
     * Each constant is an IExFactory for AccountEx, storing its code and message in final fields
     * so every exception it creates carries the same pair.
     */
    enum AccountExFactory implements IExFactory<AccountEx> {

        ACCOUNT_NOT_LOGIN(902001, "用户尚未登录"),

        ACCOUNT_UCENTER_ERROR(902002, "向用户中心请求用户信息或者请求登录时，用户中心返回了失败的结果"),

        ACCOUNT_REFRESH_TOKEN_INVALID(902003, "调用快速登录接口时，本地缓存的授权信息出现异常"),

        ACCOUNT_SESSION_TOKEN_INVALID(902004, "网关返回了Token异常的错误"),

        ACCOUNT_GATEWAY_ERROR(902005, "SDK向网关发起请求时，网络出现了异常"),

        ACCOUNT_PLATFORM_NOT_FOUND(902006, "调用与第三方平台操作相关的接口时，传入的第三方平台信息不存在"),

        ACCOUNT_THIRD_ERROR(902007, "获取第三方授权信息时，第三方接口返回了失败的结果"),


        ACCOUNT_THIRD_CANCEL(902008, "获取第三方授权信息时，用户取消了授权操作"),


        ACCOUNT_EMAIL_VERITY_CODE_ERROR(902009, "发送邮箱验证码错误"),

        ACCOUNT_EMAIL_BIND_ERROR(902010, "邮箱绑定错误"),

        ACCOUNT_CHECK_OLDMAIL_ERROR(902011, "验证旧邮箱验证码错误"),
        ACCOUNT_CHANGE_EMAIL_ERROR(902012, "修改绑定邮箱错误"),

        ACCOUNT_RESET_PW_ERROR(902013, "重置密码错误"),

        ACCOUNT_GET_BIND_LIST_ERROR(902014, "根据deviceId获取绑定邮箱列表错误"),

        ACCOUNT_CHECK_EMAIL_ISBIND_ERROR(902015, "检查邮箱是否绑定错误"),

        ACCOUNT_GET_USERINFO_ERROR(902016, "获取用户信息错误"),

        ACCOUNT_NOT_UNREGISTER(902017, "用户不是注销状态"),

        ACCOUNT_USER_UNREGISTER(902018, "账号处于注销状态"),

        ACCOUNT_UNREGISTER_DEVICE_MISMATCH(902019, "注销账号时，用户设备id与当时注册的设备id不一致"),

        /**
         * 902999 is the catch-all code; the other constants run from 902001 to 902019 in
         * declaration order.
         */
        ACCOUNT_UNKNOWN(902999, "SDK发生了未知异常");

        private final int code;
        private final String message;

        AccountExFactory(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public AccountEx create() {
            // Delegates to create(Throwable) with a null cause, which in turn leaves both subCode
            // and subMessage null.
            return create(null);
        }

        @Override
        public AccountEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public AccountEx create(Throwable cause, Integer subCode, String subMessage) {
            // All overloads end here, the only place an AccountEx is built; the constant's own
            // message and code always go first.
            return new AccountEx(message, code, cause, subCode, subMessage);
        }
    }

    class AccountEx extends DcEx {
        /**
         * Private constructor: nested types share private access within IAccountService, so only
         * code inside this interface, here the factory, can instantiate it.
         */
        private AccountEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }


}
