package com.aq.sdk.callback;

/**
 * 退出游戏回调：onFinish 确认退出，onCancel 取消，showExit 由游戏展示退出界面
 */
public interface IExitAppCallBack {
    void onCancel();

    void onFinish();

    void showExit();
}
