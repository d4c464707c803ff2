/*
 * Notified when an activity web page opens and again when it closes.
 */
package com.aq.sdk.callback;

/**
 * 活动页面打开与关闭
 */
public interface IWebActivitiesCallBack {
    void onOpenAct();

    void onCloseAct();
}
