/*
 * AbSdkImpl.setUnReadCount calls this with each newly set unread count.
 */
package com.aq.sdk.callback;

/**
 * 未读客服消息数变化
 */
public interface IUnReadMessageListener {
    void onUnReadMessage(int count);
}
