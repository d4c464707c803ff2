/*
 * Bridges the host's Android lifecycle and exit flow into AbMixSdk and keeps the SDK's
 * asynchronous results in static fields for the other plugin services. onServiceStart subscribes
 * to the host lifecycle streams. When the activity is created, it calls the SDK's onCreate,
 * registers the unread-message and currency callbacks, and then starts init. Init results land in
 * sCountDownLatch and chuangKuInitStatus, bind results go to sAccountList and the listener stored
 * by ChuangKuOVerseaChannelService, and logouts go to
 * ChuangKuOverseaSocialService.userStateListener. onServiceStart dereferences both injected
 * services, so the generated provider must set them first.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aq.sdk.AbMixSdk;
import com.aq.sdk.callback.IExitAppCallBack;
import com.aq.sdk.callback.ISdkBaseCallBack;
import com.aq.sdk.model.ThirdAccount;
import com.dc.angry.api.interfaces.IExitMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.plugin_lp_chuangku_oversea.core.login.ChuangKuOverseaSocialService;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@ServiceProvider(
        value = IThirdSdkService.class,
        extra = "chuangku_oversea"
)
public class ChuangKuOverseaThirdSdkService implements IThirdSdkService, IServiceLifecycle<JSONObject> {
    IAndroidService mAndroidService;
    IDeviceInnerService mDeviceInnerService;
    /**
     * Accounts from the latest bind result. It stays null until onBindResult first runs, and
     * getBindSocialList treats null as an empty list.
     */
    public static List<ThirdAccount> sAccountList;
    /**
     * Counted down once init ends, on both success and failure, so a thread awaiting it is
     * released even after a failed init. Later countDown calls leave a latch already at zero
     * unchanged.
     */
    public static CountDownLatch sCountDownLatch = new CountDownLatch(1);
    /**
     * Currency code from the SDK's currency callback; it stays empty until a callback delivers a
     * readable code key.
     */
    public static String sCurrency = "";
    /**
     * Full object from the last currency callback. It is replaced even when its code key cannot be
     * read.
     */
    public static org.json.JSONObject sJsonObject = new org.json.JSONObject();
    /**
     * Init state: 0 while pending, 1 after onInitSuccess, -1 after onInitFail.
     */
    public static AtomicInteger chuangKuInitStatus = new AtomicInteger(0);

    @Override
    public void onServiceLoad(JSONObject jsonObject) {

    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().getOnApplicationCreate().subscribe(() -> {

        });
        // SDK setup waits for the host's create event because init takes the current activity, and
        // both listeners are registered before init is called.
        mAndroidService.getLifeCycle().getOnCreate().subscribe(bundle -> {
            AbMixSdk.getInstance().onCreate();
            // The static listener is read again on each event, so a listener added after this
            // registration still receives counts, and events are dropped while it is null.
            AbMixSdk.getInstance().addUnReadServiceMessageListener(i -> {
                Action1<Integer> mUnReadMessageCall = ChuangKuOVerseaChannelService.mUnReadMessageCall;
                if (mUnReadMessageCall != null) {
                    mUnReadMessageCall.call(i);
                }
            });

            AbMixSdk.getInstance().setCurrencyCallback(jsonObject1 -> {

                try {
                    // If getString throws, sCurrency keeps its earlier value, but sJsonObject
                    // below is still replaced.
                    sCurrency = jsonObject1.getString("code");

                } catch (Exception e) {

                }

                sJsonObject = jsonObject1;
            });
            AbMixSdk.getInstance().init(mAndroidService.getActivity(), new ISdkBaseCallBack() {
                @Override
                public void onInitSuccess() {

                    Agl.i("ChuangKuThirdSdkService 初始化成功");
                    // The latch is opened before the status is set, so a thread released by the
                    // latch may briefly still see status 0.
                    sCountDownLatch.countDown();
                    chuangKuInitStatus.set(1);
                }

                @Override
                public void onInitFail(String s) {
                    Agl.i("ChuangKuThirdSdkService 初始化失败 " + s);
                    sCountDownLatch.countDown();
                    chuangKuInitStatus.set(-1);
                }

                @Override
                public void onBindResult(List<ThirdAccount> list) {
                    // Null or empty types are left out of the list passed to the bind listener,
                    // but sAccountList keeps every account.
                    List<String> stringList = new ArrayList<>();
                    for (ThirdAccount thirdAccount : list) {

                        String type = thirdAccount.getType();
                        if (TextUtils.isEmpty(type)) {
                            continue;
                        }
                        stringList.add(type);
                    }
                    sAccountList = list;
                    Action1<List<String>> sBindListener = ChuangKuOVerseaChannelService.sBindListener;
                    if (sBindListener != null) {
                        sBindListener.call(stringList);
                    }

                }

                @Override
                public void onLogout() {
                    // The logout is forwarded only if the social login service has a listener set.
                    IUserStateListener userStateListener = ChuangKuOverseaSocialService.userStateListener;
                    if (userStateListener != null) {
                        userStateListener.onLogout(2);
                    }
                    Agl.i("ChuangKuThirdSdkService 登出 ");

                }
            });

        });
        // Each remaining host lifecycle event is forwarded one-to-one to the SDK method of the
        // same name.
        mAndroidService.getLifeCycle().getOnPause().subscribe(() -> {
            AbMixSdk.getInstance().onPause();
        });
        mAndroidService.getLifeCycle().getOnStop().subscribe(() -> {
            AbMixSdk.getInstance().onStop();
        });
        mAndroidService.getLifeCycle().getOnResume().subscribe(() -> {
            AbMixSdk.getInstance().onResume();
        });

        mAndroidService.getLifeCycle().getOnStart().subscribe(() -> {
            AbMixSdk.getInstance().onStart();
        });
        mAndroidService.getLifeCycle().getOnRestart().subscribe(() -> {
            AbMixSdk.getInstance().onRestart();
        });

        mAndroidService.getLifeCycle().getOnDestroy().subscribe(() -> {
            AbMixSdk.getInstance().onDestroy();
        });

        mAndroidService.getLifeCycle().getOnNewIntent().subscribe((intent) -> {
            AbMixSdk.getInstance().onNewIntent(intent);

        });
        // The three tuple items are passed to the SDK in their tuple order.
        mAndroidService.getLifeCycle().getOnActivityResult().subscribe((tuple3) ->
                AbMixSdk.getInstance()
                        .onActivityResult(
                                tuple3.getItem1(),
                                tuple3.getItem2(),
                                tuple3.getItem3())
        );


        mAndroidService.getLifeCycle().getOnApplicationConfigurationChanged().subscribe(configuration ->
                AbMixSdk.getInstance().onConfigurationChanged(configuration)
        );
        mAndroidService.getLifeCycle().getOnRequestPermissionsResult().subscribe(tuple3 ->
                AbMixSdk.getInstance()
                        .onRequestPermissionsResult(
                                tuple3.getItem1(),
                                tuple3.getItem2(),
                                tuple3.getItem3()
                        )
        );

        // Both methods return true. willThirdPartInvokeExit also starts the SDK's exit flow, in
        // which onFinish ends the app and onCancel leaves it running.
        mDeviceInnerService.registerExitMonitor(new IExitMonitor() {
            @Override
            public boolean isProvideUI() {
                return true;
            }

            @Override
            public boolean willThirdPartInvokeExit() {
                AbMixSdk.getInstance().exit(new IExitAppCallBack() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {

                        // The SDK is released first because AppUtils.exitApp, which follows, ends
                        // the exit flow.
                        AbMixSdk.getInstance().release();

                        AppUtils.exitApp();
                    }


                    @Override
                    public void showExit() {
                        exitAppTips(mAndroidService.getActivity());

                    }
                });
                return true;

            }
        });
    }

    private void exitAppTips(Activity activity) {

    }

    @Override
    public void onServiceUnload() {

    }
}
