/*
 * Base of the SDK's dialogs. On create it sets the subclass's content view (filling the screen when
 * getAdapterFullScreenStatus is true), then runs initView, initData and initEvent in that order.
 * interceptBackPressed true swallows the back key; unless interceptWindowFocusChanged is true, a
 * focused dialog hides the system bars again, as the game does.
 */
package com.dc.angry.abstraction.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class DCBaseDialog extends Dialog {

    public DCBaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public abstract boolean getAdapterFullScreenStatus();

    public abstract int getContentView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract void initView();

    public abstract boolean interceptBackPressed();

    public boolean interceptWindowFocusChanged() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        Window window = getWindow();
        if (getAdapterFullScreenStatus() && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onBackPressed() {
        if (!interceptBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (hasFocus && !interceptWindowFocusChanged() && window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
