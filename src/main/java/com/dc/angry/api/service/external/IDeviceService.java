/*
 * Answers device, package and runtime facts, mostly at once, and offers device actions such as
 * exit, relaunch, clipboard, permissions and saving images; values that need waiting come through
 * callbacks or tasks.
 */
package com.dc.angry.api.service.external;

import java.util.List;

import com.dc.angry.base.task.ITask;

import com.dc.angry.base.arch.func.Func0;

import com.dc.angry.base.arch.action.Action0;

import android.app.Activity;

import com.dc.angry.base.arch.action.Action1;

public interface IDeviceService {

    String getDcDeviceId();
    boolean isChineseMainland();
    String getClientVersion();
    String getIpAddress();
    String getVirtualRetailId();
    String getNetworkType();
    String getDeviceOs();
    String getDeviceLanguage();
    String getDeviceType();
    String getOsVersion();
    /**
     * Returns an int rather than a boolean, as isAndroidOnPC does.
     */
    int isEmulator();
    int isAndroidOnPC();
    /**
     * Delivers the id through the callback instead of returning it.
     */
    void getAaid(Action1<String> callback);
    void getOaid(Action1<String> callback);
    void getAfPreInstalled(Action1<String> action);

    String getIMEI();

    String getAndroidId();

    String getMacAddress();

    String getEngineInfo(String key);

    boolean isDeviceIdFromCache();

    void mockDeviceId(String deviceId);

    String getEngineDeviceId();

    void setEngineDeviceId(String engineDeviceId);

    String getPackageName();

    String getPackageResourcePath();

    String getIMSI();

    void setAgreeProtocol(boolean isAgreeProtocol);

    boolean isGDPRPermissionRequired();

    boolean isSupportGoogleServices();

    boolean isRoot();

    String getClientVersionCode();

    String getTimeZone();

    long getTotalMemory();

    DcMemory getCurrentMemory();

    long getCPUMaxFrequency();

    long getCPUMinFrequency();

    String getNetworkCode();

    String getDeviceCountryCode();

    String getDeviceLanguageCode();

    float getPower();

    float getDeviceVolume();

    /**
     * Unlike getDeviceVolume, this answers later through a task.
     */
    ITask<Boolean> isMuted();

    boolean isNotchScreen();

    SafeRectArea getSafeRectArea();

    /**
     * The function answers a Boolean; unregisterExitMonitor takes no argument, so removal does not
     * name a particular monitor.
     */
    void registerExitMonitor(Func0<Boolean> func);

    void unregisterExitMonitor();

    void exit();

    void relaunchApplication();

    void setMemoryWarningMonitor(Action0 action);

    void openThirdAppTips(Action1<Integer> action, Activity activity);

    boolean isPermissionGranted(List<String> permissions);

    /**
     * The size is in megabytes, as the parameter name gives.
     */
    boolean isStorageEnough(long sizeMb);

    void copyClipboard(String value);

    String pasteClipboard();

    void hideBar();

    /**
     * The callback receives one Boolean for the whole list of permissions.
     */
    void requestPermission(List<String> permissions, Action1<Boolean> callback);

    ITask<Void> saveImageToPhoto(String imagePath);


    /** Safe insets of a cut-out screen in pixels; fastjson builds it from the config too. */
    class SafeRectArea {
        public int left;
        public int right;
        public int top;
        public int bottom;

        /**
         * Kept for fastjson, which needs a no-argument constructor before it sets the public
         * fields.
         */
        public SafeRectArea() {
        }

        /**
         * Argument order is left, right, top, bottom, not the clockwise left, top, right, bottom.
         */
        public SafeRectArea(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }


    /** Memory of this process in MB: its private dirty pages and its total PSS. */
    class DcMemory {
        public float uniqueMemory;
        public float totalMemory;
    }
}
