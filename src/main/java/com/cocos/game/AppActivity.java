/*
 * The game's activity. It forwards every lifecycle, result, key and focus callback to the SDK
 * facade, and on create binds the script bridge to an Entry object, the script's root reference
 * (-1), through which the game's script finds SDK services by name.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.lib.CocosActivity;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.ReturnReference;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.cross.cocos2.Cocos2CrossAdapter;
import com.dc.angry.facade.SDK;

/**
 * Each lifecycle override calls the CocosActivity version first and the SDK second. The key
 * handlers reverse this: they notify the SDK before the superclass supplies the return value.
 * onBackPressed asks the SDK before anything else.
 */
public class AppActivity extends CocosActivity {

    /**
     * The bridge's root object: findService("PackageService", "") returns the service as a
     * reference typed by the name's interface.
     */
    public static class Entry {
        @ReturnReference("0")
        public Object findService(String name, String tag) {
            // The script's name is first passed through ExternalApiMapper.get. ServiceFinderProxy
            // looks up that mapped value, not the raw name, and the tag is passed along unchanged.
            return ServiceFinderProxy.findService(ExternalApiMapper.get(name), tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK gets the activity only after CocosActivity's own onCreate has finished.
        SDK.Companion.getInstance().onCreate(this, savedInstanceState);
        // The Entry is bound only after SDK.onCreate, so every findService call it serves comes
        // after the SDK has the activity.
        Cocos2CrossAdapter.bind(Entry.class, new Entry());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.Companion.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDK.Companion.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.Companion.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.Companion.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK.Companion.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.Companion.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDK.Companion.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDK.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDK.Companion.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK writes into the same bundle after the superclass has saved its own state.
        SDK.Companion.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDK.Companion.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Nothing from the SDK call is used here; the superclass result alone decides whether the
        // key event counts as handled.
        SDK.Companion.getInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // As in onKeyDown, the SDK sees the key-up first and the superclass result is returned.
        SDK.Companion.getInstance().onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The SDK consumes the press when the game handles exits itself.
        if (!SDK.Companion.getInstance().onBackPressed()) {
            // Only a false from the SDK lets the default back handling run, and that handling may
            // finish the activity.
            super.onBackPressed();
        }
    }
}
