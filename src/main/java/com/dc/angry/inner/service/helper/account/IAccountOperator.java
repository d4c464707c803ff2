/*
 * The account operations AccountService delegates to: one implementation per user-centre version
 * (AccountOperatorV3, AccountOperatorV4). inject() must run before any other call.
 */
package com.dc.angry.inner.service.helper.account;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;

import java.util.List;

public interface IAccountOperator {
    void inject();

    ITask<AngryVoid> bind(String platform);

    ITask<AngryVoid> unBind(String platform);

    ITask<List<String>> getBindingList();

    /**
     * Looks up emails by the device id passed in, not by the logged-in account.
     */
    ITask<List<String>> getEmailListByDeviceId(String deviceId);

    ITask<AngryVoid> accountBindEmail(String email, String captcha);

    ITask<ILoginService.UserInfo> refreshUserToken();

    /**
     * Takes a captcha for both the new and the old address; checkOldMailCaptcha checks the old one
     * on its own.
     */
    ITask<AngryVoid> changeBindEmail(String email, String captcha, String oldEmail, String oldEmailCaptcha);

    ITask<Boolean> checkEmailIsBind(String email);

    /**
     * captchaType is a plain int whose accepted values are set by each implementation.
     */
    ITask<AngryVoid> getCaptchaFromEmail(String email, int captchaType);

    ITask<ILoginService.UserInfo> registerAccountFromEmail(String email, String captcha, String password, String name, String idCard);

    ITask<AngryVoid> checkOldMailCaptcha(String email, String captcha);

    ITask<UserInfoData> queryUserInfo();

    ITask<ILoginService.UserInfo> emailLogin(String email, String password);

    ITask<AngryVoid> resetPasswordByEmail(String email, String captcha, String password, int flag);

    ITask<ILoginService.UserInfo> tokenLogin();

    /**
     * Besides inject, the only synchronous operation; it returns nothing, so it cannot report
     * failure through a task.
     */
    void deleteToken();

    ITask<AngryVoid> unregisterAccount();

    /**
     * The counterpart of unregisterAccount.
     */
    ITask<AngryVoid> revokeUnregisterAccount();
}
