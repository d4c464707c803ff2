/*
 * A ConstraintLayout whose children's layout params carry an AutoLayoutInfo: a top margin given in
 * design pixels (set after inflation, as TipsDialog.setTitleParams does) is scaled to the screen
 * through UIUtils when the layout is measured. A negative value (the default) leaves the margin
 * from the layout file.
 */
package com.dc.angry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.utils.common.UIUtils;

public class DCConstraintLayout extends ConstraintLayout {

    public DCConstraintLayout(Context context) {
        super(context);
    }

    public DCConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DCConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ConstraintLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                if (params.getAutoLayoutInfo().topMargin >= 0) {
                    params.topMargin = UIUtils.getUIUtils().getWidth(params.getAutoLayoutInfo().topMargin);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class AutoLayoutInfo {
        public int topMargin = -1;
    }

    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        private final AutoLayoutInfo mAutoLayoutInfo = new AutoLayoutInfo();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public AutoLayoutInfo getAutoLayoutInfo() {
            return mAutoLayoutInfo;
        }
    }
}
