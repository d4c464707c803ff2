/*
 * Forwards the Application lifecycle to the SDK singleton. attachBaseContext installs MultiDex and
 * initializes the SDK first, and onCreate, configuration changes and memory-trim levels are then
 * relayed to it unchanged.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.dc.angry.facade.SDK;

public class AngryApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before the SDK is touched, because classes in secondary dex
        // files cannot load until install has run.
        MultiDex.install(this);
        SDK.Companion.getInstance().init(this);
        System.out.println("dcsdk attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDK.Companion.getInstance().onApplicationConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDK.Companion.getInstance().onApplicationCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SDK.Companion.getInstance().onTrimMemory(level);
    }
}
