/*
 * Sends crash, native crash, ANR and ad-hoc event logs to AKLogger by turning each log bean into a
 * JSON object. Once the user agrees to the protocol, onServiceStart configures xCrash so that each
 * new crash or ANR file goes through sendCrashLogFile or sendAnrLogFile. It also starts a
 * background pass that reports and deletes tombstones left over from earlier runs. Crash reports
 * gain text from registered extra-stack suppliers, and registered crash callbacks fire after each
 * crash file is reported. mDeviceService, mPackageService and mAndroidService are never assigned
 * here and must be set before onServiceStart or any crash file is handled.
 */
package com.dc.angry.inner.service.internal;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileIOUtils;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.bean.log.AnrLogInfo;
import com.dc.angry.api.bean.log.CrashLogInfo;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.bean.log.NetworkContextLogInfo;
import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.inner.log.DefaultNetworkLogDetector;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.UIHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import xcrash.TombstoneManager;
import xcrash.XCrash;

@ServiceProvider(IBackendLogService.class)
public class BackendLogService implements IBackendLogService, IServiceLifecycle <Object> {
    
    /**
     * A HashSet, so registering the same Action0 instance twice keeps one entry and callbacks run
     * in no fixed order.
     */
    private final Set<Action0> crashCallbackList = new HashSet <>();
    /**
     * Suppliers of extra text that dumpCrash appends to every crash stack, each on its own line;
     * as a HashSet, the order in which their text appears is not fixed.
     */
    private final Set<Func0 <String>> extraStackList = new HashSet <>();
    /**
     * Created once per service and handed out unchanged by getNetworkDetector.
     */
    private final INetworkLogDetector mNetworkLogDetector = new DefaultNetworkLogDetector();
    /**
     * Package-private and not assigned in this class; the crash and ANR paths and onServiceStart
     * dereference them without null checks.
     */
    IAndroidService mAndroidService;
    IDeviceService mDeviceService;
    IPackageService mPackageService;

    /**
     * Serializing to a string and parsing back yields a JSONObject of the bean's fields, which is
     * the form AKLogger.event receives; every event is filed under the same "android_old_log"
     * category with eventId as the sub-type.
     */
    private void delegateLogToEvent(String eventId, Object data) {
        AKLogger.event("android_old_log", eventId, JSON.parseObject(JSON.toJSONString(data)));
    }

    /**
     * Same bean-to-JSONObject conversion as delegateLogToEvent, but sent through AKLogger.vital
     * with the caller's type.
     */
    private void delegateLogToVital(String type, String eventId, Object data) {
        AKLogger.vital(type, eventId, JSON.parseObject(JSON.toJSONString(data)));
    }
    
    @Override
    public void registerExtraStackCallback(Func0 <String> callback) {
        extraStackList.add(callback);
    }
    
    /**
     * Each callback runs in its own try, so a callback that throws is printed and the remaining
     * callbacks still run.
     */
    private void noticeCrashCallback() {
        for (Action0 callback : crashCallbackList) {
            try {
                callback.call();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
    
    private void sendCrashLogFile(String logPath, CrashLogInfo.CrashType crashType) {
        sendCrashLogFile(new File(logPath), crashType);
    }
    
    /**
     * Reads the whole tombstone file into stack_msg, adds the app and SDK versions, and reports
     * through dumpCrash, which appends extra-stack text. Any failure, such as an unreadable file,
     * is only printed, and then the file is not deleted.
     */
    private void sendCrashLogFile(File logFile, CrashLogInfo.CrashType crashType) {
        try {
            CrashLogInfo crashLogInfo = new CrashLogInfo();
            crashLogInfo.crash_type = crashType;
            crashLogInfo.stack_msg = FileIOUtils.readFile2String(logFile);
            crashLogInfo.crash_app_version_name = mDeviceService.getClientVersion();
            crashLogInfo.crash_app_version_code = mDeviceService.getClientVersionCode();
            crashLogInfo.crash_sdk_version = mPackageService.getSdkVersion();
            
            dumpCrash(crashLogInfo);
            noticeCrashCallback();
            
            // Waits 1.5 s after reporting before the tombstone is removed; this blocks whichever
            // thread xCrash or the startup scan called from.
            SystemClock.sleep(1500);
            TombstoneManager.deleteTombstone(logFile);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    private void sendAnrLogFile(String logPath) {
        sendAnrLogFile(new File(logPath));
    }
    
    /**
     * Same flow as the crash variant, but there is no crash type, no extra-stack text and no crash
     * callbacks.
     */
    private void sendAnrLogFile(File logFile) {
        try {
            AnrLogInfo anrLogInfo = new AnrLogInfo();
            anrLogInfo.stack_msg = FileIOUtils.readFile2String(logFile);
            anrLogInfo.crash_app_version_name = mDeviceService.getClientVersion();
            anrLogInfo.crash_app_version_code = mDeviceService.getClientVersionCode();
            anrLogInfo.crash_sdk_version = mPackageService.getSdkVersion();
            
            dumpAnr(anrLogInfo);
            
            SystemClock.sleep(1500);
            TombstoneManager.deleteTombstone(logFile);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Example: stack_msg "A" with suppliers returning "B" and "C" becomes "A\nB\nC" (the order of
     * B and C may vary). If a supplier throws, the text gathered so far is still kept. The event
     * id is the enum name, "java" or "so".
     */
    @Override
    public void dumpCrash(CrashLogInfo crashLogInfo) {
        StringBuilder log = new StringBuilder(crashLogInfo.stack_msg);
        try {
            for (Func0 <String> extraStack : extraStackList) {
                log.append("\n");
                String extraLog = extraStack.call();
                log.append(extraLog);
            }
        } catch (Throwable ignore) {
        }
        crashLogInfo.stack_msg = log.toString();
        
        delegateLogToVital("vital_type_crash", crashLogInfo.crash_type.name(), crashLogInfo);
    }

    @Override
    public void dumpAnr(AnrLogInfo anrLogInfo) {
        delegateLogToVital("vital_type_anr", "anr", anrLogInfo);
    }

    @Override
    public void dumpInteraction(InteractionLogInfo interactionLogInfo) {
        delegateLogToEvent("type_interaction", interactionLogInfo);
    }

    @Override
    public void dumpNetworkBroken(NetworkLogInfo networkLogInfo) {
        delegateLogToEvent("type_network_broken", networkLogInfo);
    }

    @Override
    public void dumpNetworkContext(NetworkContextLogInfo networkContextLogInfo) {
        delegateLogToEvent("type_network_context", networkContextLogInfo);
    }

    @Override
    public INetworkLogDetector getNetworkDetector() {
        return mNetworkLogDetector;
    }

    @Override
    public void registerCrashCallback(Action0 callback) {
        crashCallbackList.add(callback);
    }

    @Override
    public void onServiceLoad(Object vh) {

    }

    @Override
    public void onServiceStart() {
        // Nothing is set up until the protocol-agreed signal fires. From then on, Java, native and
        // ANR logs are written to the cache log directory with 200 logcat main lines each, and fd,
        // network, map, ELF-hash and all-thread dumps are turned off.
        mAndroidService.getLifeCycle()
                .getOnAgreeProtocol()
                .subscribe(isFirst -> {
                    XCrash.InitParameters xCrashParam = new XCrash.InitParameters();
                    // common setting.
                    xCrashParam.setAppVersion("3.2.11-rc.40");
                    xCrashParam.setLogDir(CachePathUtils.getLogDirPath());
                    // java crash setting.
                    xCrashParam.setJavaLogcatMainLines(200);
                    xCrashParam.setJavaDumpFds(false);
                    xCrashParam.setJavaDumpNetworkInfo(false);
                    xCrashParam.setJavaDumpAllThreads(false);
                    // The emergency flag is ignored; every Java crash is reported as type java,
                    // and native crashes below are reported as so.
                    xCrashParam.setJavaCallback((logPath, emergency) -> {
                        sendCrashLogFile(logPath, CrashLogInfo.CrashType.java);
                    });
                    // native crash setting.
                    xCrashParam.setNativeLogcatMainLines(200);
                    xCrashParam.setNativeDumpElfHash(false);
                    xCrashParam.setNativeDumpFds(false);
                    xCrashParam.setNativeDumpMap(false);
                    xCrashParam.setNativeDumpNetwork(false);
                    xCrashParam.setNativeDumpAllThreads(false);
                    xCrashParam.setNativeCallback((logPath, emergency) -> {
                        sendCrashLogFile(logPath, CrashLogInfo.CrashType.so);
                    });
                    // ANR crash setting.
                    xCrashParam.setAnrLogcatMainLines(200);
                    xCrashParam.setAnrDumpFds(false);
                    xCrashParam.setAnrDumpNetwork(false);
                    xCrashParam.setAnrCallback((logPath, emergency) -> {
                        sendAnrLogFile(logPath);
                    });
                    
                    // xCrash starts before the startup scan is posted: the scan finds tombstones
                    // only in xCrash's log directory, which init sets.
                    XCrash.init(mAndroidService.getApplication(), xCrashParam);

                    // Reports tombstones left by earlier runs off the main thread. The list is
                    // read once when the task starts, then the task waits 3 s before handling each
                    // file.
                    UIHandler.INSTANCE.runOnSubThread(() -> {
                        File[] logList = TombstoneManager.getAllTombstones();
    
                        SystemClock.sleep(3000);
    
                        for (File log : logList) {
                            CrashLogInfo.CrashType crashType = null;
        
                            // Files are classified by xCrash; a file that matches no kind is not
                            // reported but is still deleted below.
                            if (TombstoneManager.isJavaCrash(log)) {
                                crashType = CrashLogInfo.CrashType.java;
                                sendCrashLogFile(log, crashType);
                            } else if (TombstoneManager.isNativeCrash(log)) {
                                crashType = CrashLogInfo.CrashType.so;
                                sendCrashLogFile(log, crashType);
                            } else if (TombstoneManager.isAnr(log)) {
                                sendAnrLogFile(log);
                            }
                            // Each file is deleted after a further 1 s pause, even when the send
                            // helper has already tried to delete it.
                            SystemClock.sleep(1000);
                            TombstoneManager.deleteTombstone(log);
                        }
                    });
                });
    }

    @Override
    public void onServiceUnload() {

    }
}
