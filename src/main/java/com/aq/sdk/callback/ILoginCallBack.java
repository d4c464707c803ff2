/*
 * Login outcome: either an error code with a message or the login result.
 */
package com.aq.sdk.callback;

import com.aq.sdk.model.AbLoginResult;

/**
 * 登录回调
 */
public interface ILoginCallBack {
    void onLoginFail(String errorCode, String msg);

    void onLoginSuccess(AbLoginResult result);
}
