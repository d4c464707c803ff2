/*
 * AbSdkImpl.onStart forwards the host activity's start to this hook.
 */
package com.aq.sdk.itfaces;

/**
 * Activity 生命周期回调
 */
public interface IActivityCallback {
    void onStart();
}
