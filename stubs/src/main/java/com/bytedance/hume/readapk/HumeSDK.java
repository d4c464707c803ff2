/*
 * Stand-in for ByteDance's HumeSDK (Douyin channel reader, a vendor AAR no registry serves):
 * getChannel reads the channel written into a Douyin-distributed APK. This app is not
 * distributed that way, so there is no channel: it answers an empty string.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
