/*
 * Sends calls and reference releases from Java to Cocos JavaScript by formatting mtp_android
 * script commands and evaluating them on the game thread.
 */
package com.dc.angry.cross.cocos2;

import com.alibaba.fastjson.JSON;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dc.angry.cross.platform.AbsRemotePlatform;

import java.util.Locale;

/**
 * Cocos2平台的适配
 */

public class Cocos2RemotePlatform extends AbsRemotePlatform {


    private void call(String commandText){
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(commandText));
    }

    @Override
    public void invoke(long remoteRef, String action, String[] parameters) {
        String tem = "mtp_android.invoke(%d, %s, %s)";
        // action is JSON-encoded once into a quoted script string; parameters are encoded twice,
        // so the script gets one string literal holding the JSON array, e.g. ["a"] becomes
        // "[\"a\"]"; Locale.ENGLISH keeps the digits of %d plain ASCII.
        String finalCommand = String.format(Locale.ENGLISH, tem, remoteRef, JSON.toJSONString(action), JSON.toJSONString(JSON.toJSONString(parameters)));
        call(finalCommand);
    }

    @Override
    public void unref(long remoteRef) {
        // References the base platform does not report as existing are ignored, so a repeated
        // release sends nothing; the local record is removed before the script is told.
        if (!checkObjectExist(remoteRef)) {
            return;
        }
        getReferenceManager().unRef(remoteRef);

        String tem = "mtp_android.deference(%d)";
        String finalCommand = String.format(Locale.ENGLISH, tem, remoteRef);

        call(finalCommand);
    }


}
