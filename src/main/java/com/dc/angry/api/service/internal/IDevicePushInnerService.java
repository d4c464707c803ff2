/*
 * SDK-side control of the device push service.
 */
package com.dc.angry.api.service.internal;

public interface IDevicePushInnerService {
    void stopPushService();
}
