/*
 * Account operations (email binding, login, registration, password reset, tokens, unregistering)
 * offered as an IAccountService. Each operation passes its arguments, in the operator's order, to
 * one IAccountOperator and returns that operator's result. onServiceStart picks the operator according
 * to whether the login helper reports a V4 user centre, so it must run before any operation. Load
 * and unload need no work.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.inner.service.helper.account.AccountOperatorV3;
import com.dc.angry.inner.service.helper.account.AccountOperatorV4;
import com.dc.angry.inner.service.helper.account.IAccountOperator;

import java.util.List;

@ServiceProvider(IAccountService.class)
class AccountService implements IAccountService, IServiceLifecycle<Object> {
    /**
     * These service fields are not assigned in this class; mLoginHelper in particular must be set
     * before onServiceStart, which calls it.
     */
    IUserService mUserService;
    ILoginHelper mLoginHelper;
    IAndroidService mAndroidService;
    IDeviceService mDeviceService;

    /**
     * Null until onServiceStart runs; every operation below calls it directly and so needs the
     * service to have started.
     */
    private IAccountOperator mAccountOperator;

    public AccountService() {}

    @Override
    public void onServiceLoad(Object config) {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceStart() {
        // The choice is made once per start: a V4 user centre gets AccountOperatorV4 and anything
        // else AccountOperatorV3. inject() runs immediately, before any operation can reach the
        // new operator.
        mAccountOperator = mLoginHelper.isV4UserCenter() ? new AccountOperatorV4() : new AccountOperatorV3();
        mAccountOperator.inject();
    }

    @Override
    public ITask<AngryVoid> getCaptchaFromEmail(String token, int type) {
        return mAccountOperator.getCaptchaFromEmail(token, type);
    }

    @Override
    public ITask<Boolean> checkEmailIsBind(String email) {
        return mAccountOperator.checkEmailIsBind(email);
    }

    @Override
    public ITask<AngryVoid> accountBindEmail(String email, String captcha) {
        return mAccountOperator.accountBindEmail(email, captcha);
    }

    @Override
    public ITask<ILoginService.UserInfo> emailLogin(String email, String password) {
        return mAccountOperator.emailLogin(email, password);
    }

    @Override
    public ITask<ILoginService.UserInfo> registerAccountFromEmail(String email, String password, String captcha, String username, String other) {
        return mAccountOperator.registerAccountFromEmail(email, captcha, password, username, other);
    }

    @Override
    public void deleteToken() {
        // Unlike the other operations this returns nothing, so any outcome is left entirely to the
        // operator.
        mAccountOperator.deleteToken();
    }

    @Override
    public ITask<UserInfoData> queryUserInfo() {
        return mAccountOperator.queryUserInfo();
    }

    @Override
    public ITask<AngryVoid> resetPasswordByEmail(String email, String newPassword, String captcha, int step) {
        // step is passed through unchanged; its meaning is defined by the chosen operator.
        return mAccountOperator.resetPasswordByEmail(email, newPassword, captcha, step);
    }

    @Override
    public ITask<List<String>> getBindingList() {
        return mAccountOperator.getBindingList();
    }

    @Override
    public ITask<List<String>> getEmailListByDeviceId(String deviceId) {
        return mAccountOperator.getEmailListByDeviceId(deviceId);
    }

    @Override
    public ITask<AngryVoid> checkOldMailCaptcha(String email, String captcha) {
        return mAccountOperator.checkOldMailCaptcha(email, captcha);
    }

    @Override
    public ITask<AngryVoid> changeBindEmail(String oldEmail, String oldCaptcha, String newEmail, String newCaptcha) {
        return mAccountOperator.changeBindEmail(newEmail, newCaptcha, oldEmail, oldCaptcha);
    }


    @Override
    public ITask<ILoginService.UserInfo> refreshUserToken() {
        return mAccountOperator.refreshUserToken();
    }

    @Override
    public ITask<ILoginService.UserInfo> tokenLogin() {
        return mAccountOperator.tokenLogin();
    }

    @Override
    public ITask<AngryVoid> unregisterAccount() {
        return mAccountOperator.unregisterAccount();
    }

    @Override
    public ITask<AngryVoid> bind(String bindCode) {
        return mAccountOperator.bind(bindCode);
    }

    @Override
    public ITask<AngryVoid> revokeUnregisterAccount() {
        return mAccountOperator.revokeUnregisterAccount();
    }
}
