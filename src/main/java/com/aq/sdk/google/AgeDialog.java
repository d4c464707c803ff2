/*
 * Asks the player to pick one of three age ranges, posts the choice to the server, and then ends
 * the current pay as failed so the player can buy again afterwards. The dialog cannot be
 * cancelled, so choosing a range is what closes it, and the close handler reports the failure.
 */
package com.aq.sdk.google;

import android.app.Activity;
import android.app.AlertDialog;

import com.aq.sdk.GooglePlaySdk;
import com.aq.sdk.base.NetApiClient;
import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.utils.ResUtil;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.PayInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 年龄确认（日服）：玩家选择年龄段后上报服务端；本次支付以取消结束，确认后可重新购买
 */
public class AgeDialog {
    private final AlertDialog dialog;

    public AgeDialog(Activity activity, PayInfo payInfo) {
        String[] ranges = {ResUtil.getStringValue(activity, "age_under_16"),
                ResUtil.getStringValue(activity, "age_16_19"), ResUtil.getStringValue(activity, "age_over_20")};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResUtil.getStringValue(activity, "age_confirm"))
                .setItems(ranges, (d, which) -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("userId", AbSdkImpl.getInstance().getUserId());
                    body.addProperty("token", AbSdkImpl.getInstance().getToken());
                    // The 0-based position of the tapped item in ranges is sent, not its label, so
                    // reordering the array changes what the server receives.
                    body.addProperty("ageRange", which);
                    body.addProperty("cpProductId", payInfo.getCpProductId());
                    String url = AbSdkImpl.getInstance().getHost() + "/sdk/user/age/" + AbSdkImpl.getInstance().getSdkAppId();
                    // Fire-and-forget: both listener methods are empty, and the dialog closes
                    // without waiting for the answer.
                    NetApiClient.post(activity, url, body, new TypeToken<ResponseResult<JsonElement>>() {}.getType(),
                            new ITaskListener<JsonElement>() {
                                @Override
                                public void onSuccess(ResponseResult<JsonElement> result) {
                                }

                                @Override
                                public void onFailed(Throwable throwable) {
                                }
                            });
                })
                .setCancelable(false)
                .create();
        // Runs on every dismiss, including right after a range is chosen, because setItems closes
        // the dialog on a tap.
        dialog.setOnDismissListener(d -> GooglePlaySdk.getInstance().onGooglePayFail("年龄未确认，支付取消"));
    }

    public void show() {
        dialog.show();
    }
}
