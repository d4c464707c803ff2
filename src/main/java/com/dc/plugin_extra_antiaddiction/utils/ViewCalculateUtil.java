/*
 * Converts design-unit sizes into pixels through the UIUtils singleton and applies them to views.
 * Horizontal values (widths, left and right margins, left and right padding) go through getWidth,
 * and vertical ones go through getHeight. Text size also uses getWidth, so it scales with the
 * screen width.
 */
package com.dc.plugin_extra_antiaddiction.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ViewCalculateUtil {

    private static final String TAG = "ViewCalculateUtil";

    public static void setConstraintLayoutParam(View mView, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        // The cast throws ClassCastException unless the parent supplied ConstraintLayout params.
        // Null params make the call do nothing.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) mView.getLayoutParams();
        if (p != null) {
            p.topMargin = UIUtils.getUIUtils().getHeight(topMargin);
            p.bottomMargin = UIUtils.getUIUtils().getHeight(bottomMargin);
            p.leftMargin = UIUtils.getUIUtils().getWidth(leftMargin);
            p.rightMargin = UIUtils.getUIUtils().getWidth(rightMargin);
            mView.setLayoutParams(p);
        }
    }

    public static void setViewPadding(View mView, int padding) {
        // One design value is scaled separately per axis, so the horizontal and vertical pixel
        // padding can differ.
        mView.setPadding(UIUtils.getUIUtils().getWidth(padding),
                UIUtils.getUIUtils().getHeight(padding),
                UIUtils.getUIUtils().getWidth(padding),
                UIUtils.getUIUtils().getHeight(padding));
    }

    public static void setViewPadding(View mView, int topPadding, int bottmoPadding, int leftPadding, int rightPadding) {
        // The arguments come as top, bottom, left, right and are reordered here into Android's
        // left, top, right, bottom.
        mView.setPadding(UIUtils.getUIUtils().getWidth(leftPadding),
                UIUtils.getUIUtils().getHeight(topPadding),
                UIUtils.getUIUtils().getWidth(rightPadding),
                UIUtils.getUIUtils().getHeight(bottmoPadding));
    }

    public static void setConstraintLayoutParam(View mView, int sizeWidth, int sizeHeight, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) mView.getLayoutParams();
        if (p != null) {
            // MATCH_PARENT and WRAP_CONTENT pass through unscaled, and any other value is scaled.
            // For example, WRAP_CONTENT stays as it is, while 100 becomes getWidth(100).
            p.width = sizeWidth != ConstraintLayout.LayoutParams.MATCH_PARENT && sizeWidth != ConstraintLayout.LayoutParams.WRAP_CONTENT ?
                    UIUtils.getUIUtils().getWidth(sizeWidth) : sizeWidth;
            p.height = sizeHeight != ConstraintLayout.LayoutParams.MATCH_PARENT && sizeHeight != ConstraintLayout.LayoutParams.WRAP_CONTENT ?
                    UIUtils.getUIUtils().getHeight(sizeHeight) : sizeHeight;
            p.topMargin = UIUtils.getUIUtils().getHeight(topMargin);
            p.bottomMargin = UIUtils.getUIUtils().getHeight(bottomMargin);
            p.leftMargin = UIUtils.getUIUtils().getWidth(leftMargin);
            p.rightMargin = UIUtils.getUIUtils().getWidth(rightMargin);
            mView.setLayoutParams(p);
        }
    }

    public static void setLinearLayoutParam(View mView, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        // Same margin scaling as the ConstraintLayout version. The cast requires LinearLayout
        // params, and null params make the call do nothing.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mView.getLayoutParams();
        if (p != null) {
            p.topMargin = UIUtils.getUIUtils().getHeight(topMargin);
            p.bottomMargin = UIUtils.getUIUtils().getHeight(bottomMargin);
            p.leftMargin = UIUtils.getUIUtils().getWidth(leftMargin);
            p.rightMargin = UIUtils.getUIUtils().getWidth(rightMargin);
            mView.setLayoutParams(p);
        }
    }

    public static void setViewGroupLayoutParam(View mView, int sizeWidth, int sizeHeight) {
        // There is no null check here, so the view must already have layout params.
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.width = sizeWidth != ViewGroup.LayoutParams.MATCH_PARENT && sizeWidth != ViewGroup.LayoutParams.WRAP_CONTENT ?
                UIUtils.getUIUtils().getWidth(sizeWidth) : sizeWidth;
        p.height = sizeHeight != ViewGroup.LayoutParams.MATCH_PARENT && sizeHeight != ViewGroup.LayoutParams.WRAP_CONTENT ?
                UIUtils.getUIUtils().getHeight(sizeHeight) : sizeHeight;
        mView.setLayoutParams(p);
    }

    public static void setTextSize(TextView mTextView, int fontHeight) {
        // The pixel unit keeps Android from applying its scaled-density conversion on top of the
        // UIUtils value.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getUIUtils().getWidth(fontHeight));
    }
}
