/*
 * Dialog with the half-transparent style and the dc_dialog_transparent layout; it binds no views,
 * wires no events, loads no data and reports full-screen adaptation as true.
 */
package com.dc.angry.abstraction.ui;

import android.app.Activity;

import com.dc.angry.api.R;

public class TransparentDialog extends DCBaseDialog {

    public TransparentDialog(Activity activity) {
        super(activity, R.style.DcDialogHalfTransparent);
    }

    @Override
    public boolean getAdapterFullScreenStatus() {
        return true;
    }

    @Override
    public int getContentView() {
        return R.layout.dc_dialog_transparent;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initView() {

    }

    /**
     * Both interception hooks return false, whereas TipsDialog takes its back-press answer from
     * its Builder.
     */
    @Override
    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public boolean interceptWindowFocusChanged() {
        return false;
    }
}
