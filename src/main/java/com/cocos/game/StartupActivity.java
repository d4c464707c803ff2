/*
 * Launch activity that decides whether a protocol page must appear before the game's AppActivity
 * starts. onCreate exits at once when the app is already running. Otherwise it registers itself
 * with the Android service and picks a route: mainland devices always see the protocol, overseas
 * packages that enable it consult a cached EEA flag or fetch it over HTTP, and all others go
 * straight to the game. Every route ends in enterGame, which moves to the UI thread before
 * startGameActivity launches or reuses the game activity and finishes this one.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.ThirdParamsCallHelp;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartupActivity extends Activity {

    private static final String URL_ADSERVICE = "https://adservice.google.com/getconfig/pubvendors";
    private static final String KEY_REQUEST_EEA = "is_request_in_eea_or_unknown";

    /**
     * The cached EEA flag uses 1 for inside, 0 for outside and -1 when no answer is stored yet.
     */
    private static final int STAT_EEA_TRUE = 1;
    private static final int STAT_EEA_FALSE = 0;
    private static final int STAT_EEA_UNKNOW = -1;

    private IAndroidService mAndroidService;

    /**
     * Activity the Android service held before this one registered; when it is still alive,
     * startGameActivity treats it as the running game instead of always launching a new one.
     */
    private Activity gameActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A launcher intent landing on a task that already has a root means the app was reopened,
        // so this activity finishes at once and the existing task is shown instead of a second
        // startup flow.
        if (checkIfApplicationLunched()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        gameActivity = null;
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);

        setContentView(view);

        //通过Activity接口，检查启动页是否异常
        mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        if(mAndroidService!=null) {
            // The previous activity must be read before this one replaces it, so the game
            // reference can be handed back later.
            gameActivity = mAndroidService.getActivity();
            mAndroidService.initActivity(this);
        }


        IPackageInnerService packageService = ServiceFinderProxy.findService(IPackageInnerService.class);
        IDeviceInnerService deviceService = ServiceFinderProxy.findService(IDeviceInnerService.class);
        // The mainland check wins over the overseas flag; when a service is missing or no
        // condition holds, the game starts directly.
        if (deviceService != null && deviceService.isChineseMainland()) {
            showProtocol();
        } else if (packageService != null && packageService.isShowProtocolOversea()) {
            dealProtocolOversea();
        } else {
            enterGame();
        }
    }

    private void dealProtocolOversea() {
        // Only the -1 default (nothing stored) triggers the network request; a stored 1 or 0
        // decides the route without one.
        int localEEA = PreferManager.get(KEY_REQUEST_EEA, STAT_EEA_UNKNOW);

        if (localEEA == STAT_EEA_TRUE) {
            showProtocol();
        } else if (localEEA == STAT_EEA_FALSE) {
            enterGame();
        } else {
            StartupActivity activity = this;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(URL_ADSERVICE)
                    .build();
            okhttp3.Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Failure stores unknown, so the next launch asks again, and entry to the game
                    // is never blocked.
                    PreferManager.set(KEY_REQUEST_EEA, STAT_EEA_UNKNOW);
                    activity.enterGame();
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    try {
                        //解析逻辑
                        String body;
                        if (response.body() != null) {
                            body = response.body().string();
                        } else {
                            body = "";
                        }
                        Agl.d("StartupActivity adservice response = " + body + ", threadId = " + Thread.currentThread().getId());
                        // An empty body or a missing key makes parsing or the unboxing of
                        // getBoolean throw, and the catch below enters the game without caching
                        // anything.
                        boolean isRequestInEu = JSON.parseObject(body).getBoolean(KEY_REQUEST_EEA);
                        int localEEA = isRequestInEu?STAT_EEA_TRUE:STAT_EEA_FALSE;
                        // Storing 1 or 0 lets later launches skip the request.
                        PreferManager.set(KEY_REQUEST_EEA, localEEA);
                        if (localEEA != STAT_EEA_FALSE) {
                            // This runs on the HTTP callback thread; only enterGame moves work
                            // back to the UI thread.
                            activity.showProtocol();
                        } else {
                            activity.enterGame();
                        }
                    } catch (Exception e) {
                        activity.enterGame();
                    }
                }
            });
        }
    }

    private void enterGame() {
        //使用runOnUiThread把方法调用抛回主线程
        long currThreadId = Thread.currentThread().getId();
        // HTTP and protocol callbacks can arrive off the main thread, so starting an activity and
        // finishing this one is posted to the UI thread for them.
        if (currThreadId != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(this::startGameActivity);
        } else {
            startGameActivity();
        }
    }

    private void showProtocol() {
        IProtocolService protocolService = ServiceFinderProxy.findService(IProtocolService.class);
        if (protocolService != null) {
            StartupActivity activity = this;
            // Accepting enters the game, declining exits the app, and an error still falls back to
            // entering the game.
            protocolService.showHomePage().await(new IAwait<IProtocolService.ProtocolShowResult>() {
                @Override
                public void onSubscribe(IDisposable d) {
                }

                @Override
                public void onError(Throwable e) {
                    activity.enterGame();
                }

                @Override
                public void onSuccess(IProtocolService.ProtocolShowResult result) {
                    Agl.d("StartupActivity threadid = " + Thread.currentThread().getId());
                    if (result.isAccept) {
                        activity.enterGame();
                    } else {
                        AppUtils.exitApp();
                    }
                }
            });
        } else {
            enterGame();
        }
    }

    private void startGameActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        Intent gameIntent = getIntent();
        ThirdParamsCallHelp callHelp = ThirdParamsCallHelp.Companion.getInstance();
        int launcherModel = callHelp.getLauncherModel();
        // Reuse path: the earlier game activity is still alive, so it is handed back to the
        // Android service and the launcher model decides what happens next.
        if (gameActivity != null && !gameActivity.isFinishing() && !gameActivity.isDestroyed()) {
            //通过Activity接口，把游戏activity的引用传给其他SDK
            if (mAndroidService != null && gameActivity != null) {
                mAndroidService.initActivity(gameActivity);
            }

            // Model 1 keeps the running activity and only forwards deep-link data from this
            // intent; model 2 starts AppActivity with CLEAR_TOP, closing activities above an
            // existing instance; any other value starts it normally.
            if(launcherModel == 1){
                if (gameIntent != null && gameIntent.getData() != null) {
                    callHelp.deepLinkDataListener(gameIntent);
                }
            }else if(launcherModel == 2) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
        // This activity is finished whichever branch ran.
        finish();
    }

    private boolean checkIfApplicationLunched() {
        // True only for a MAIN/LAUNCHER intent on a task where this activity is not the root.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                return true;
            }
        }
        return false;
    }
}
