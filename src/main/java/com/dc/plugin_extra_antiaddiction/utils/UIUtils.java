/*
 * Scales sizes given in design units (a 1920 x 1080 screen, turned to match the current
 * orientation) to pixels of this screen. getInstance(context) measures the screen once and keeps
 * the instance; getUIUtils() returns that instance afterwards.
 */
package com.dc.plugin_extra_antiaddiction.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    private static final float DESIGN_LONG = 1920f;
    private static final float DESIGN_SHORT = 1080f;

    private static UIUtils sInstance;

    private final float scaleX;
    private final float scaleY;

    private UIUtils(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean landscape = metrics.widthPixels >= metrics.heightPixels;
        scaleX = metrics.widthPixels / (landscape ? DESIGN_LONG : DESIGN_SHORT);
        scaleY = metrics.heightPixels / (landscape ? DESIGN_SHORT : DESIGN_LONG);
    }

    public static UIUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UIUtils(context);
        }
        return sInstance;
    }

    public static UIUtils getUIUtils() {
        return sInstance;
    }

    public int getWidth(int designWidth) {
        return Math.round(designWidth * scaleX);
    }

    public int getHeight(int designHeight) {
        return Math.round(designHeight * scaleY);
    }
}
