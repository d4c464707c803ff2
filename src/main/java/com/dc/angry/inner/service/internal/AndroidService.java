/*
 * IAndroidService: keeps the application (from Utils) and the activity last handed to
 * initActivity, and holds one event per lifecycle callback. Dispatching an event runs its
 * subscribers in subscription order on the calling thread; an event fired before a service
 * subscribes is not replayed.
 */
package com.dc.angry.inner.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.utils.common.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@ServiceProvider(IAndroidService.class)
public class AndroidService implements IAndroidService, IServiceLifecycle<Object> {
    /**
     * Only initActivity writes this field, so it stays null until the first call and keeps the
     * last activity given after that.
     */
    private Activity mActivity;
    /**
     * A single LifeCycle backs both getLifeCycle and getLifeCycleDispatcher.
     */
    private final LifeCycle mLifeCycle = new LifeCycle();

    /**
     * The load, start and unload hooks are empty, because the state here needs no setup or
     * teardown.
     */
    @Override
    public void onServiceLoad(Object config) {
    }

    @Override
    public void onServiceStart() {
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public Application getApplication() {
        // The application is not stored here; each call asks Utils.
        return Utils.getApp();
    }

    @Override
    public Context getContext() {
        // Before initActivity this falls back to the application, so callers always get a
        // non-activity context at worst.
        return mActivity != null ? mActivity : getApplication();
    }

    @Override
    public Activity getActivity() {
        // May be null before initActivity; a dialog built on it, as in ProtocolService, needs the
        // activity set first.
        return mActivity;
    }

    @Override
    public void initActivity(Activity activity) {
        // Replaces any earlier activity; passing null makes getContext fall back to the
        // application again.
        mActivity = activity;
    }

    @Override
    public String getPackageName() {
        // Goes through the application, so it works before any activity is set.
        return getApplication().getPackageName();
    }

    @Override
    public ILifeCycle getLifeCycle() {
        return mLifeCycle;
    }

    @Override
    public ILifeCycle getLifeCycleDispatcher() {
        // Returns the same object as getLifeCycle, so a subscriber added through one is reached by
        // a dispatch through the other.
        return mLifeCycle;
    }

    /**
     * There is no unsubscribe, and a subscriber added twice is called twice per dispatch.
     */
    static class Event0 implements IEvent0 {
        private final List<Action0> actions = new CopyOnWriteArrayList<>();

        @Override
        public void subscribe(Action0 action) {
            actions.add(action);
        }

        @Override
        public void dispatch() {
            // The loop walks a snapshot of the copy-on-write list, so a subscriber added while a
            // dispatch runs is first called on the next dispatch.
            for (Action0 action : actions) {
                // An exception from one action ends the loop, so later subscribers are skipped and
                // the exception reaches the caller of dispatch.
                action.call();
            }
        }
    }

    /**
     * Event0 with one value, handed unchanged to every subscriber.
     */
    static class Event1<T> implements IEvent1<T> {
        private final List<Action1<T>> actions = new CopyOnWriteArrayList<>();

        @Override
        public void subscribe(Action1<T> action) {
            actions.add(action);
        }

        @Override
        public void dispatch(T value) {
            for (Action1<T> action : actions) {
                action.call(value);
            }
        }
    }

    /**
     * One event per callback, each created once and never replaced, so a subscription lasts for
     * the life of the service.
     */
    static class LifeCycle implements ILifeCycle {
        final Event0 onApplicationCreate = new Event0();
        final Event1<Configuration> onApplicationConfigurationChanged = new Event1<>();
        final Event1<Integer> onTrimMemory = new Event1<>();
        final Event1<Bundle> onCreate = new Event1<>();
        final Event0 onStart = new Event0();
        final Event0 onRestart = new Event0();
        final Event0 onResume = new Event0();
        final Event0 onPause = new Event0();
        final Event0 onStop = new Event0();
        final Event0 onDestroy = new Event0();
        final Event1<Configuration> onConfigurationChanged = new Event1<>();
        final Event1<Bundle> onSaveInstanceState = new Event1<>();
        /**
         * Callbacks with several arguments are packed into one tuple, since an event carries a
         * single value.
         */
        final Event1<Tuple3<Integer, Integer, Intent>> onActivityResult = new Event1<>();
        final Event1<Tuple3<Integer, String[], int[]>> onRequestPermissionsResult = new Event1<>();
        final Event1<Intent> onNewIntent = new Event1<>();
        final Event1<Boolean> onWindowFocusChanged = new Event1<>();
        /**
         * Key down and key up each carry the key code and the KeyEvent as a pair.
         */
        final Event1<Tuple2<Integer, KeyEvent>> onKeyDown = new Event1<>();
        final Event1<Tuple2<Integer, KeyEvent>> onKeyUp = new Event1<>();
        /**
         * The only event that is not tied to an Android callback; it carries a Boolean.
         */
        final Event1<Boolean> onAgreeProtocol = new Event1<>();

        /**
         * Each getter returns its field directly, so callers subscribe to and dispatch on the
         * shared event itself.
         */
        @Override
        public IEvent0 getOnApplicationCreate() {
            return onApplicationCreate;
        }

        @Override
        public IEvent1<Configuration> getOnApplicationConfigurationChanged() {
            return onApplicationConfigurationChanged;
        }

        @Override
        public IEvent1<Integer> getOnTrimMemory() {
            return onTrimMemory;
        }

        @Override
        public IEvent1<Bundle> getOnCreate() {
            return onCreate;
        }

        @Override
        public IEvent0 getOnStart() {
            return onStart;
        }

        @Override
        public IEvent0 getOnRestart() {
            return onRestart;
        }

        @Override
        public IEvent0 getOnResume() {
            return onResume;
        }

        @Override
        public IEvent0 getOnPause() {
            return onPause;
        }

        @Override
        public IEvent0 getOnStop() {
            return onStop;
        }

        @Override
        public IEvent0 getOnDestroy() {
            return onDestroy;
        }

        @Override
        public IEvent1<Configuration> getOnConfigurationChanged() {
            return onConfigurationChanged;
        }

        @Override
        public IEvent1<Bundle> getOnSaveInstanceState() {
            return onSaveInstanceState;
        }

        @Override
        public IEvent1<Tuple3<Integer, Integer, Intent>> getOnActivityResult() {
            return onActivityResult;
        }

        @Override
        public IEvent1<Tuple3<Integer, String[], int[]>> getOnRequestPermissionsResult() {
            return onRequestPermissionsResult;
        }

        @Override
        public IEvent1<Intent> getOnNewIntent() {
            return onNewIntent;
        }

        @Override
        public IEvent1<Boolean> getOnWindowFocusChanged() {
            return onWindowFocusChanged;
        }

        @Override
        public IEvent1<Tuple2<Integer, KeyEvent>> getOnKeyDown() {
            return onKeyDown;
        }

        @Override
        public IEvent1<Tuple2<Integer, KeyEvent>> getOnKeyUp() {
            return onKeyUp;
        }

        @Override
        public IEvent1<Boolean> getOnAgreeProtocol() {
            return onAgreeProtocol;
        }
    }
}
