/*
 * Holds the application and the current activity, and relays the Android lifecycle: the facade
 * fires each callback through getLifeCycleDispatcher(), and services subscribe to the same events
 * through getLifeCycle(); both give the same events. onAgreeProtocol fires once the user has agreed to the protocol.
 */
package com.dc.angry.api.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dc.angry.api.interfaces.IEventDispatcher0;
import com.dc.angry.api.interfaces.IEventDispatcher1;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.arch.tuple.Tuple3;

public interface IAndroidService {
    Application getApplication();

    Context getContext();

    Activity getActivity();

    void initActivity(Activity activity);

    String getPackageName();

    ILifeCycle getLifeCycle();

    ILifeCycle getLifeCycleDispatcher();

    interface IEvent0 extends IEventDispatcher0 {
        void subscribe(Action0 action);
    }

    interface IEvent1<T> extends IEventDispatcher1<T> {
        void subscribe(Action1<T> action);
    }

    interface ILifeCycle {
        IEvent0 getOnApplicationCreate();

        IEvent1<Configuration> getOnApplicationConfigurationChanged();

        IEvent1<Integer> getOnTrimMemory();

        IEvent1<Bundle> getOnCreate();

        IEvent0 getOnStart();

        IEvent0 getOnRestart();

        IEvent0 getOnResume();

        IEvent0 getOnPause();

        IEvent0 getOnStop();

        IEvent0 getOnDestroy();

        IEvent1<Configuration> getOnConfigurationChanged();

        IEvent1<Bundle> getOnSaveInstanceState();

        IEvent1<Tuple3<Integer, Integer, Intent>> getOnActivityResult();

        IEvent1<Tuple3<Integer, String[], int[]>> getOnRequestPermissionsResult();

        IEvent1<Intent> getOnNewIntent();

        IEvent1<Boolean> getOnWindowFocusChanged();

        IEvent1<Tuple2<Integer, KeyEvent>> getOnKeyDown();

        IEvent1<Tuple2<Integer, KeyEvent>> getOnKeyUp();

        IEvent1<Boolean> getOnAgreeProtocol();
    }
}
