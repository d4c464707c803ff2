/*
 * The device id as older SDK versions chose it, for apps that must keep the id their players
 * already have: the id those versions stored in the "DCDeviceId" preferences first, then
 * ANDROID_ID, then a stored random UUID.
 */
package com.dc.angry.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dc.angry.base.arch.tuple.Tuple2;

public class OldSDKDeviceIdUtil {

    /**
     * item1 is the id and item2 its kind.
     */
    public static Tuple2<String, String> getDeviceIdWithType() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("DCDeviceId", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", "");
        String deviceType = sp.getString("deviceType", "");
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceType)) {
            return new Tuple2<>(deviceId, deviceType);
        }
        String androidId = DeviceUtil.getAndroidID();
        if (!StringUtils.isDirtyDeviceId(androidId)) {
            return new Tuple2<>(androidId, "androidId");
        }
        return new Tuple2<>(DeviceUtil.getUUID(), "uuid");
    }
}
