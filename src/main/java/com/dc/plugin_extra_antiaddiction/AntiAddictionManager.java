/*
 * Runs the anti-addiction checks for one account. dealDcTimeLimit stores the account and starts a
 * server query through AddictionHelper. Each reply then either schedules the next query a minute
 * later and may show the floating countdown, or posts a dialog message. Every poll and dialog
 * passes through one main-looper Handler, whose message codes AddictionHelper also uses to report
 * that its countdown has ended. Activity pause, resume and destroy events stop and restart that
 * poll, and order-limit results end up as dialogs on the same Handler.
 */
package com.dc.plugin_extra_antiaddiction;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.plugin_extra_antiaddiction.bean.AddictionBean;
import com.dc.plugin_extra_antiaddiction.bean.OrderLimitBean;
import com.dc.plugin_extra_antiaddiction.bean.ResponseBean;
import com.dc.plugin_extra_antiaddiction.bean.UserAuthBean;
import com.dc.plugin_extra_antiaddiction.utils.AddictionHelper;
import com.dc.plugin_extra_antiaddiction.utils.UIUtils;
import com.dc.plugin_extra_antiaddiction.view.AddictionDialog;

public class AntiAddictionManager {

    //每分钟轮询一次
    private static final long LOOP_TIME = 60 * 1000;

    private static AntiAddictionManager mInstance;

    /**
     * These what codes share one Handler, and AddictionHelper also sends MSG_SHOW_DIALOG_OUTTIME,
     * so the values must stay distinct.
     */
    public static final int MSG_REQUEST_ADDICATION_REPEAT = 0x01;      //循环请求接口
    public static final int MSG_SHOW_DIALOG_CURFEW = 0x02;             //宵禁页面
    public static final int MSG_SHOW_DIALOG_OUTTIME = 0x03;            //时长耗尽弹框
    public static final int MSG_SHOW_ORDER_FORBID = 0x04;              //订单被禁
    public static final int MSG_SHOW_ORDER_LIMIT = 0x05;               //订单限制
    public static final int MSG_SHOW_UNWEEKEND = 0x06;               //节假日展示

    private Handler mWorkHandler;

    /**
     * In seconds, compared with the server's left time, so the countdown float appears once 300
     * seconds or fewer remain.
     */
    private static final int COUNTDOWN_TIME = 5 * 60;

    private AddictionHelper mHelper;
    private String mUid;
    /**
     * mIsVerify and mReloginAction are set by dealDcTimeLimit and read by later polls, the float
     * text and the dialog OK buttons.
     */
    boolean mIsVerify = false;

    Action0 mReloginAction;

    /**
     * A code-0 reply sets this and nothing in this class clears it, so after the first such reply
     * every resume restarts polling.
     */
    private boolean isRepeatingRequest = false;

    IAndroidService mAndroidService;
    private INotifyService mNotifyService;

    private AntiAddictionManager() {
        mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        mNotifyService = ServiceFinderProxy.findService(INotifyService.class);

        // Drops the queued poll so the server is not queried while the activity is paused.
        mAndroidService.getLifeCycle().getOnPause().subscribe(() -> {
            if (isRepeatingRequest) {
                mWorkHandler.removeMessages(MSG_REQUEST_ADDICATION_REPEAT);
            }
        });
        // Resuming schedules the next query a full LOOP_TIME later rather than at once.
        mAndroidService.getLifeCycle().getOnResume().subscribe(() -> {
            if (isRepeatingRequest) {
                mWorkHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADDICATION_REPEAT, LOOP_TIME);
            }
        });
        // Destroy clears every queued poll and dialog message on the shared handler.
        mAndroidService.getLifeCycle().getOnDestroy().subscribe(() -> {
            mWorkHandler.removeCallbacksAndMessages(null);
        });

        // Hands the activity to UIUtils before the helper and dialog code below make their UIUtils
        // calls.
        UIUtils.getInstance(mAndroidService.getActivity());
        // On the main looper, so every dialog and float change started from here happens on the UI
        // thread.
        mWorkHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String mainContent = "";
                Action0 okAction = null;
                // A poll message only runs the next query and never builds a dialog.
                if (msg.what == MSG_REQUEST_ADDICATION_REPEAT) {
                    getAllowUserPlay();
                    return;
                } else if (msg.what == MSG_SHOW_DIALOG_CURFEW || msg.what == MSG_SHOW_UNWEEKEND) {
                    /*宵禁*/
                    //显示前先关闭防沉迷浮窗
                    if (mHelper.isVerificationTipsIsShow()) {
                        // Removing the float also stops its timer, so the countdown cannot later
                        // post an out-time dialog over this one.
                        mHelper.removeFloatVerification();
                    }
                    mainContent = mAndroidService.getContext().getString(R.string.str_unweekend);
                    // OK on the curfew and holiday dialogs runs the relogin action given to
                    // dealDcTimeLimit.
                    okAction = mReloginAction;
                } else if (msg.what == MSG_SHOW_DIALOG_OUTTIME) {
                    //浮窗倒计时显示中则不弹框
                    if (mHelper.isVerificationTipsIsShow()) {
                        // While the float is counting down, no dialog is shown now. When the float
                        // finishes it posts this message again and clears the flag before the
                        // message is handled, and the dialog appears then.
                        return;
                    }
                    // Stops the queued poll so the server is not asked again behind the dialog.
                    removeMessages(MSG_REQUEST_ADDICATION_REPEAT);
                    mainContent = mAndroidService.getContext().getString(R.string.str_outtime);
                    // Unverified accounts get a different out-time text.
                    if (!mIsVerify) {
                        mainContent = mAndroidService.getContext().getString(R.string.str_verification_content_time);
                    }
                    okAction = mReloginAction;
                } else if (msg.what == MSG_SHOW_ORDER_FORBID) {
                    // The order branches leave okAction null, so their OK button only dismisses
                    // the dialog.
                    mainContent = mAndroidService.getActivity().getString(R.string.str_order_forbit);
                } else if (msg.what == MSG_SHOW_ORDER_LIMIT) {
                    OrderLimitBean orderLimitBean = (OrderLimitBean) msg.obj;
                    // The string resource receives the once maximum first and the month maximum
                    // second.
                    mainContent =
                            String.format(mAndroidService.getActivity().getString(R.string.str_order_limit),
                                    orderLimitBean.getOnceMaximum(),
                                    orderLimitBean.getMonthMaximum());

                }

                // The lambda below needs an effectively final variable, and okAction is reassigned
                // in the branches above.
                Action0 action = okAction;
                Dialog dialog = new AddictionDialog.Builder(mAndroidService.getActivity())
                        .setMainContent(mainContent)
                        .setSecondaryContet("")
                        .setOkListener(dialog1 -> {
                            if (action != null) {
                                action.call();
                            }
                            if (dialog1 != null) {
                                dialog1.dismiss();
                            }
                        })
                        .create();


                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // An outside touch does not close the dialog, so only the OK button dismisses it.
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            }
        };

        mHelper = new AddictionHelper(mWorkHandler);
    }

    /**
     * Created lazily on the first call. The constructor reads the current activity, so that call
     * needs a live one.
     */
    public static AntiAddictionManager getInstance() {
        if (mInstance == null) {
            mInstance = new AntiAddictionManager();
        }
        return mInstance;
    }

    /*处理游戏时间请求结果*/
    public void dealDcTimeLimit(String uid, boolean verify, Action0 reloginAction) {
        // These values persist for every later poll, float and dialog until the next call replaces
        // them.
        mUid = uid;
        mIsVerify = verify;
        mReloginAction = reloginAction;
        getAllowUserPlay();
    }

    /*
     * 请求是否允许游戏
     * 正常请求到数据之后
     * 1.当剩余时间小于等于5分钟时显示悬浮倒计时，
     * 2.游戏时长耗尽弹框，
     * 3.查询结果为宵禁弹框*/
    final void getAllowUserPlay() {
        AntiAddictionManager manager = this;
        mHelper.isAllowToPlay(mUid)
                .await(new IAwait<ResponseBean>() {
                    @Override
                    public void onSubscribe(IDisposable disposable) {

                    }

                    @Override
                    public void onSuccess(ResponseBean value) {
                        // Clears the pending poll and any queued dialog messages, so each reply
                        // starts from an empty queue. Only a code-0 reply queues the next poll.
                        manager.mWorkHandler.removeCallbacksAndMessages(null);
                        AddictionBean addictionBean = JSON.parseObject(value.getBody(), AddictionBean.class);

                        JSONObject jsonObject = new JSONObject();
                        // Reports left_time and online_time to listeners of anti_addiction_time on
                        // every reply, whatever the code.
                        jsonObject.put("left_time", addictionBean.getLeftTime());
                        jsonObject.put("online_time", addictionBean.getOnlineTime());
                        manager.mNotifyService.notify("anti_addiction_time", "", jsonObject);


                        if (value.getCode() == 0) {
                            //时间未耗尽并且不是宵禁时间则开启轮询请求服务器，轮询 60秒
                            manager.isRepeatingRequest = true;
                            manager.mWorkHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADDICATION_REPEAT, LOOP_TIME);
                            // For example, a left time of 240 is at most 300, so the float is
                            // added. Its first tick shows (03: 59).
                            if (addictionBean.getLeftTime() <= COUNTDOWN_TIME && !mHelper.isVerificationTipsIsShow())
                                manager.mAndroidService
                                        .getActivity()
                                        .runOnUiThread(() ->
                                                manager.mHelper.addFloatVerification(manager.mIsVerify, addictionBean.getLeftTime()));
                        } else if (value.getCode() == 218) {

                            // Code 218 shows the out-time dialog. Any code not handled here shows
                            // nothing and, because the queue was cleared above, schedules no
                            // further poll.
                            Message message = Message.obtain();
                            message.what = MSG_SHOW_DIALOG_OUTTIME;
                            message.obj = addictionBean;
                            manager.mWorkHandler.sendMessage(message);
                        } else if (value.getCode() == 217) {
                            //宵禁
                            manager.mWorkHandler.sendEmptyMessage(MSG_SHOW_DIALOG_CURFEW);
                        } else if (value.getCode() == 232) {
                            // Code 232 uses the same dialog and relogin action as the curfew code
                            // 217.
                            manager.mWorkHandler.sendEmptyMessage(MSG_SHOW_UNWEEKEND);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed query is logged when a log service exists. It then shows the
                        // same dialog as code 232 and does not schedule another poll.
                        ILogService service = ServiceFinderProxy.findService(ILogService.class);
                        if (service != null) {
                            service.error("AntiAddictionManager isAllowToPlay error, stackTrace = " + Log.getStackTraceString(throwable));
                        }
                        //时间获取失败也展示弹框
                        manager.mWorkHandler.sendEmptyMessage(MSG_SHOW_UNWEEKEND);
                    }
                });
    }

    /*订单限制操作*/
    public void dealDcOrderLimit(OrderLimitBean orderLimitBean) {

        // Ages below 8 get the forbid dialog. Every other age gets the limit dialog filled from
        // the bean.
        if (orderLimitBean.getUserAge() < 8) {
            mWorkHandler.sendEmptyMessage(MSG_SHOW_ORDER_FORBID);
        } else {
            Message message = Message.obtain();
            message.what = MSG_SHOW_ORDER_LIMIT;
            message.obj = orderLimitBean;
            mWorkHandler.sendMessage(message);
        }

    }


    /**
     * Stops polling and removes the float, but keeps the singleton, so getInstance still returns
     * this object.
     */
    public void release() {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }

        if (mHelper != null) {
            mHelper.removeFloatVerification();
        }
    }

    public ITask<ResponseBean> uploadAuthInfo(UserAuthBean bean) {
        return mHelper.uploadAuthInfo(bean);
    }
}
