/*
 * Share listener with two outcomes: the user cancelled, or the share succeeded.
 */
package com.aq.sdk.callback;

/**
 * 分享回调
 */
public interface IShareCallBack {
    void onCancel();

    void onSuccess();
}
