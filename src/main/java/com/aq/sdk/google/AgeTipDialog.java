/*
 * Shows a server-supplied age-restriction message with one confirm button, then fails the pending
 * pay with that same message once closed; the button has no handler of its own and only dismisses.
 */
package com.aq.sdk.google;

import android.app.Activity;
import android.app.AlertDialog;

import com.aq.sdk.GooglePlaySdk;
import com.aq.sdk.base.utils.ResUtil;

/**
 * 年龄限制提示（服务端的提示语）；关闭后本次支付失败
 */
public class AgeTipDialog {
    private final AlertDialog dialog;

    public AgeTipDialog(Activity activity, String msg) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(ResUtil.getStringValue(activity, "pay_confirm"), null)
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(d -> GooglePlaySdk.getInstance().onGooglePayFail(msg));
    }

    public void show() {
        dialog.show();
    }
}
