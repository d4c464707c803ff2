/*
 * Scales sizes given in design pixels to the screen. The design is 1080 pixels across the short
 * side of the screen, so a view keeps its proportions in portrait and in landscape.
 */
package com.dc.angry.utils.common;

import android.util.DisplayMetrics;

public class UIUtils {

    private static final float DESIGN_SHORT_SIDE = 1080f;

    private static volatile UIUtils sUIUtils;

    private final float mShortSide;

    private UIUtils() {
        DisplayMetrics metrics = Utils.getApp().getResources().getDisplayMetrics();
        mShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static UIUtils getUIUtils() {
        if (sUIUtils == null) {
            synchronized (UIUtils.class) {
                if (sUIUtils == null) {
                    sUIUtils = new UIUtils();
                }
            }
        }
        return sUIUtils;
    }

    /**
     * Design pixels to screen pixels: on a 720-pixel-wide portrait screen, 36 becomes 24.
     */
    public int getWidth(int designPx) {
        return Math.round(designPx * mShortSide / DESIGN_SHORT_SIDE);
    }
}
