/*
 * Receives the init outcome, account bind results and SDK-driven logout, all called from
 * AbSdkImpl.
 */
package com.aq.sdk.callback;

import com.aq.sdk.model.ThirdAccount;

import java.util.List;

/**
 * SDK 基础回调：初始化结果、绑定结果、SDK 发起的登出
 */
public interface ISdkBaseCallBack {
    void onInitSuccess();

    void onInitFail(String msg);

    void onBindResult(List<ThirdAccount> accounts);

    void onLogout();
}
