/*
 * Stand-in for Kuaishou's Turbo SDK TurboHelper (a vendor AAR no registry serves): getChannel
 * reads the channel written into a Kuaishou-distributed APK. This app is not distributed that way,
 * so there is no channel: it answers an empty string.
 */
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    public static String getChannel(Context context) {
        return "";
    }
}
