/*
 * Base dialog that inflates the subclass layout, lets initView bind views from rootView and caps
 * the window width.
 */
package com.aq.sdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用弹窗：加载 getLayoutId 布局到 rootView 后调用 initView，宽度不超过 getMaxWidthDp
 */
public abstract class AbstractCommonDialog extends Dialog {
    protected View rootView;

    public AbstractCommonDialog(Activity activity) {
        super(activity);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract int getMaxWidthDp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView is set before initView runs, so subclasses can look up their views from it
        // there.
        rootView = View.inflate(getContext(), getLayoutId(), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        initView();
        Window window = getWindow();
        if (window != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            int screen = getContext().getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, a 360 dp cap at density 3 gives 1080 px, and on a 720 px wide screen
            // the width becomes 720.
            params.width = Math.min(screen, (int) (getMaxWidthDp() * density));
            window.setAttributes(params);
        }
    }
}
