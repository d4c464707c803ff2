/*
 * Builds the floating countdown shown when play time is nearly used up, and sends the two
 * anti-addiction gateway requests. addFloatVerification adds the float to the activity's content
 * view and drives it with a TimerHandler that ticks every second. When the count runs out, it
 * posts MSG_SHOW_DIALOG_OUTTIME to the manager's handler and removes itself. A static flag records
 * whether the float is showing, and the manager reads it before showing dialogs or a new float.
 * Each request method returns a task that builds a JSON body, sends it through the gateway service
 * and wraps the reply in a ResponseBean.
 */
package com.dc.plugin_extra_antiaddiction.utils;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.plugin_extra_antiaddiction.AntiAddictionManager;
import com.dc.plugin_extra_antiaddiction.R;
import com.dc.plugin_extra_antiaddiction.bean.ResponseBean;
import com.dc.plugin_extra_antiaddiction.bean.UserAuthBean;
import com.dc.plugin_extra_antiaddiction.view.StackViewTouchListener;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;

public class AddictionHelper {

    /**
     * Static, so every instance shares it. It is set when the float is added and cleared when the
     * float finishes or is removed.
     */
    private static boolean verificationTipsIsShow = false;

    private IGatewayService mGatewayService;

    private TimerHandler mTimerHandler;
    /**
     * Seconds left on the float. setTime replaces the initial 10 before the first tick, and each
     * tick writes the new count back here.
     */
    private long intoVerificationTime = 10L;
    /**
     * The manager's main-looper handler, which receives the out-time message when the countdown
     * ends.
     */
    private Handler mWorkerHandler;

    private IAndroidService mAndroidService;

    public AddictionHelper(Handler workerHandler) {
        mWorkerHandler = workerHandler;
        mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
    }

    /*添加防沉迷提示文案*/
    public void addFloatVerification(boolean isVerification, int leftTime) {
        // Without a FrameLayout content root, no float is added and the flag stays unchanged.
        View decorView = mAndroidService.getActivity().findViewById(android.R.id.content);
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        FrameLayout rootView = (FrameLayout) decorView;

        //如果当前页面中已经显示则不需要再显示
        View floatRoot = rootView.findViewById(R.id.floatview_root);
        // Only one float is shown at a time. A repeat call leaves the running countdown untouched.
        if (floatRoot != null) {
            return;
        }
        final View view = View.inflate(mAndroidService.getActivity(), R.layout.view_float_verification, null);
        TextView accountTv = (TextView) view.findViewById(R.id.view_float_account_tv);
        ViewCalculateUtil.setTextSize(accountTv, 28);
        TextView viewFloatTimeTv = (TextView) view.findViewById(R.id.view_float_time_tv);
        ViewCalculateUtil.setTextSize(viewFloatTimeTv, 28);
        TextView viewFloatVerificationTv = (TextView) view.findViewById(R.id.view_float_verification_tv);
        ViewCalculateUtil.setTextSize(viewFloatVerificationTv, 28);

        //处理view位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.getInstance(mAndroidService.getActivity()).getWidth(54));
        // Height is 54 design units scaled by UIUtils, width wraps the text, and gravity pins the
        // float to the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        view.setLayoutParams(params);
        String verificationContent;
        if (!isVerification) {
            verificationContent = mAndroidService.getActivity().getResources().getString(R.string.str_addiction_float_un_verification);
        } else {
            verificationContent = mAndroidService.getActivity().getResources().getString(R.string.str_addiction_float_18);
        }
        rootView.addView(view);
        // The flag is raised as soon as the view is attached, before the timer starts.
        verificationTipsIsShow = true;
        view.setOnTouchListener(new StackViewTouchListener(view, UIUtils.getUIUtils().getWidth(18) / 4));
        accountTv.setText(verificationContent);

        // The timer holds the time view only weakly. If that view is collected, the count stops
        // without calling finished.
        mTimerHandler = new TimerHandler(intoVerificationTime, new WeakReference<TextView>(viewFloatTimeTv), new TimerHandler.CallBack() {
            @Override
            public void finished() {
                // The manager calls this method from runOnUiThread, so the timer and the manager's
                // handler share the main thread. The flag below is therefore cleared before the
                // posted message is handled, and the out-time dialog is not skipped.
                if (mWorkerHandler != null) {
                    mWorkerHandler.sendEmptyMessage(AntiAddictionManager.MSG_SHOW_DIALOG_OUTTIME);
                }

                rootView.removeView(view);

                //移除后 关闭开关
                verificationTipsIsShow = false;
            }

            @Override
            public void currentTime(long time) {
                intoVerificationTime = time;
                // The time is in seconds, split into zero-padded minutes and seconds. For example,
                // 125 gives fen 2 and miao 5, which displays as (02: 05).
                int miao = (int) (time % 60);
                int fen = (int) (time / 60 % 60);

                String stringFen = fen <= 9 ? "0" + fen : String.valueOf(fen);
                String stringMiao = miao <= 9 ? "0" + miao : String.valueOf(miao);
                viewFloatTimeTv.setText(MessageFormat.format("（{0}: {1}）", stringFen, stringMiao));
            }
        });


        // The first tick is handled right away. A left time of 300 first shows (04: 59), then the
        // display drops by one each second.
        mTimerHandler.setTime(leftTime);
        mTimerHandler.sendEmptyMessage(TimerHandler.TIMER_WHAT);
    }

    public void removeFloatVerification() {
        // Stops the timer first so finished cannot fire for a float that is being removed.
        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }

        View decorView = mAndroidService.getActivity().findViewById(android.R.id.content);
        if (!(decorView instanceof FrameLayout)) return;

        FrameLayout rootView = (FrameLayout) decorView;
        View floatRoot = rootView.findViewById(R.id.floatview_root);
        // When no float is present, the method returns here and leaves the flag unchanged.
        if (floatRoot == null) return;

        //移除后 关闭开关
        verificationTipsIsShow = false;
        rootView.removeView(floatRoot);
    }

    public boolean isVerificationTipsIsShow() {
        return verificationTipsIsShow;
    }

    //-------------------------------------------------------------------------------------------
    //防沉迷基本流程
    //-------------------------------------------------------------------------------------------
    public ITask<ResponseBean> uploadAuthInfo(UserAuthBean userAuthBean) {
        return Tasker.just(() -> {
            IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
            // The body is the bean serialized by fastjson. The reply's code and its data string
            // become the ResponseBean.
            info.servicePath = "anti-addiction";
            info.httpPath = "/" + "user/RetailRegister";

            String body = JSON.toJSONString(userAuthBean);
            info.setBody(body);
            return info;
        }).taskMap(gatewayRequestInfo -> mGatewayService.distribute(gatewayRequestInfo)).map(gatewayResponseInfo -> {
            JSONObject jsonObject = JSON.parseObject(gatewayResponseInfo.body);
            return new ResponseBean(jsonObject.getIntValue("code"), jsonObject.getString("data"), "");
        }).toTask();
    }

    public ITask<ResponseBean> isAllowToPlay(String uid) {
        return Tasker.just(() -> {
            IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
            info.servicePath = "anti-addiction";
            // The body is {"account_id": uid}. The reply's code, its info string and its data
            // object, serialized back to JSON text, make up the ResponseBean.
            info.httpPath = "game/IsUserAllowToPlay";
            JSONObject requstObj = new JSONObject();

            requstObj.put("account_id", uid);

            info.setBody(requstObj.toJSONString());

            return info;
        }).taskMap(gatewayRequestInfo -> mGatewayService.distribute(gatewayRequestInfo)).map(gatewayResponseInfo -> {
            JSONObject jsonObject = JSON.parseObject(gatewayResponseInfo.body);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            return new ResponseBean(jsonObject.getIntValue("code"), jsonObject.getString("info"),
                    dataObj == null ? "" : dataObj.toJSONString());
        }).toTask();
    }


}
