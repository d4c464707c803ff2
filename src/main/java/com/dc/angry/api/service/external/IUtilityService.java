/*
 * Offers app utilities: dialogs, APK install, file copy and MD5, URLs, asset loading, settings,
 * package checks, notifications and vibration, with slow results through tasks or callbacks.
 */
package com.dc.angry.api.service.external;

import androidx.annotation.Nullable;

import java.io.IOException;

import com.dc.angry.base.task.ITask;

import com.dc.angry.base.arch.action.Action2;

import com.dc.angry.base.arch.action.Action1;

public interface IUtilityService {

    /**
     * The dialog's outcome comes back as an Integer through the task.
     */
    ITask<Integer> showDialog(DialogStyle style);

    void installAPK(String path);

    /**
     * The completion callback receives a success flag and a String.
     */
    void copyFileTo(String src, String dst, Action2<Boolean, String> completion);

    ITask<String> getFileMd5(String filePath);

    void gotoURL(String url, Action1<Boolean> completion);

    byte[] loadAssetsByteArray(String fileName) throws IOException;

    String loadAssetsString(String fileName) throws IOException;

    void gotoAppSettingsView(Action1<Boolean> callback);

    boolean isAppInstalled(String pkgName);

    void getNotification();

    /**
     * ms may be null, as the annotation allows.
     */
    void vibrate(@Nullable Long ms);


    /** A tips dialog: window size, texts, and whether a tap outside closes it. */
    class DialogStyle {
        public int windowSize;
        public String title;
        public String content;
        public String negativeButton;
        public String positiveButton;
        public boolean cancellable;
    }
}
