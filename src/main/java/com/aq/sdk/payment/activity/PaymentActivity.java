/*
 * Shows a full-screen PaymentWebView for one payment and hands control back to the game when it
 * ends. startPaymentActivity parks the pay info, payment type and URL in static fields and starts
 * the activity with a bare Intent. onCreate applies the window flags, inflates the layout, and
 * initView builds the web view from those statics. backGame clears mDestroyCallBack before
 * finishing, so onDestroy does not call finishPay again after backGame has already reported.
 */
package com.aq.sdk.payment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.ResUtil;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.payment.PaymentManager;
import com.aq.sdk.payment.callback.LoadResultCallBack;
import com.aq.sdk.payment.constant.PaymentType;
import com.aq.sdk.payment.view.PaymentWebView;

/**
 * 支付页面
 */
public class PaymentActivity extends Activity {
    private static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * These are static so startPaymentActivity can hand them to the new instance without Intent
     * extras. Each call overwrites the previous values, and nothing restores them from saved
     * state.
     */
    private static PayInfo sPayInfo;
    private static PaymentType sPaymentType;
    private static String mUrl;

    private FrameLayout mLayout;
    //接口回调标识
    private boolean mDestroyCallBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is only accepted before
        // content is added to the window.
        setFullScreen(this);
        setContentView(ResUtil.getLayoutId(this, "activity_payment"));
        initView();
    }

    private void initView() {
        mLayout = (FrameLayout) findViewById(ResUtil.getViewId(this, "frLayout"));
        PaymentWebView webView = new PaymentWebView(this, sPaymentType);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the window to the whole display, using the deprecated Display width and height, so
        // the web view fills the screen.
        p.width = d.getWidth();
        p.height = d.getHeight();
        getWindow().setAttributes(p);

        mLayout.addView(webView);
        // A null or empty URL leaves the web view blank, but the load callback is still registered
        // below.
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }

        setLoadResultCallback(webView);
    }

    /**
     * 监听加载结果
     */
    private void setLoadResultCallback(PaymentWebView webView) {
        // A load error and a finished page both route to backGame, so the activity closes on
        // whichever of these callbacks PaymentWebView delivers first.
        webView.setLoadResultCallBack(new LoadResultCallBack() {
            @Override
            public void onReceivedError(int errorCode, String description) {
                LogUtil.iT(TAG, "发生错误，即将回到游戏");
                backGame();
            }

            @Override
            public void onPageFinished(String url) {
                backGame();
            }
        });
    }

    /**
     * 防止状态栏出现，布局高度拉伸
     */
    private static void setFullScreen(Activity act) {
        act.requestWindowFeature(Window.FEATURE_NO_TITLE);
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams p = act.getWindow().getAttributes();
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        p.systemUiVisibility = flag;
        act.getWindow().setAttributes(p);
        // API 28 added layoutInDisplayCutoutMode, and short-edge mode lets content extend into a
        // notch. Older versions instead hide the navigation bar through the decor view flags.
        if (Build.VERSION.SDK_INT >= 28) {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams p1 = act.getWindow().getAttributes();
            p1.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            act.getWindow().setAttributes(p1);
        } else {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    /**
     * 回到游戏中
     */
    private void backGame() {
        LogUtil.iT(TAG, "backGame");
        // Cleared before finish so that the onDestroy which follows does not call finishPay a
        // second time.
        setDestroyCallBack(false);
        finish();
        //游戏回调
        PaymentManager.getInstance().finishPay();
    }

    public static void startPaymentActivity(Activity activity, PayInfo payInfo, PaymentType paymentType, String url) {
        sPayInfo = payInfo;
        sPaymentType = paymentType;
        mUrl = url;
        activity.startActivity(new Intent(activity, PaymentActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the player must confirm in the dialog.
        exit();
    }

    private void exit() {
        //弹出是否退出支付对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(ResUtil.getStringValue(this, "exit_pay"))
                .setNegativeButton(ResUtil.getStringValue(this, "pay_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.iT(TAG, "取消退出支付界面");
                    }
                })
                .setPositiveButton(ResUtil.getStringValue(this, "pay_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.iT(TAG, "退出支付界面");
                        // Confirm clears the flag, closes the dialog and leaves through backGame.
                        // The negative button only logs, and the dialog then closes by itself.
                        setDestroyCallBack(false);
                        dialog.cancel();
                        backGame();
                    }
                });

        AlertDialog mDialog = builder.create();
        // Taps outside the dialog are ignored, so only its buttons or the back key close it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.iT(TAG, "支付还未完成，点击home后再回游戏，会执行onDestroy方法。这种情况回调游戏支付失败:" + getDestroyCallBack());
        // Reached when the activity is destroyed without backGame having run, for example by the
        // system. finishPay still tells the game that the payment flow ended.
        if (getDestroyCallBack()) {
            PaymentManager.getInstance().finishPay();
        }
    }

    public boolean getDestroyCallBack() {
        return mDestroyCallBack;
    }

    public void setDestroyCallBack(boolean destroyCallBack) {
        mDestroyCallBack = destroyCallBack;
    }
}
