/*
 * Stand-in for the CrashSight SDK's com.uqm.crashsight.crashreport.CrashReport (a crash-reporting
 * service that no registry serves). It uploads nothing: it keeps what it is given (server URL, app
 * id, strategy, user id, app version, user data) and, once initCrashReport has run, appends each
 * reported crash (posted through postException or left uncaught on a thread) to
 * <files dir>/crashsight/reports.txt and names it on standard output, so a run can read it.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static String serverUrl;
    private static String appId;
    private static String userId;
    private static String appVersion;
    private static UserStrategy userStrategy;
    private static final Map<String, String> userData = new LinkedHashMap<>();
    private static File reportFile;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** Keeps the settings and catches uncaught exceptions, handing each on to the handler set before. */
    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy strategy) {
        appId = id;
        userStrategy = strategy;
        if (strategy != null && strategy.appVersion != null) {
            appVersion = strategy.appVersion;
        }
        reportFile = new File(new File(context.getFilesDir(), "crashsight"), "reports.txt");
        System.out.println("CrashSight stand-in: app id " + id + ", server " + serverUrl + ", reports in " + reportFile);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            write("uncaught", throwable.getClass().getName(), String.valueOf(throwable.getMessage()), stack.toString(), null);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
    }

    public static void postException(int category, String errorType, String errorMessage, String stack, Map<String, String> extraInfo) {
        write(String.valueOf(category), errorType, errorMessage, stack, extraInfo);
    }

    private static synchronized void write(String category, String type, String message, String stack, Map<String, String> extra) {
        if (reportFile == null) {
            return;
        }
        System.out.println("CrashSight stand-in: report " + category + " " + type + ": " + message);
        reportFile.getParentFile().mkdirs();
        try (Writer out = new FileWriter(reportFile, true)) {
            out.write("time: " + new Date() + "\n");
            out.write("app_id: " + appId + "\nserver: " + serverUrl + "\n");
            if (userStrategy != null) {
                out.write("device_id: " + userStrategy.deviceId + "\nmodel: " + userStrategy.deviceModel + "\n");
            }
            out.write("app_version: " + appVersion + "\nuser_id: " + userId + "\n");
            synchronized (userData) {
                out.write("user_data: " + userData + "\n");
            }
            out.write("category: " + category + "\ntype: " + type + "\nmessage: " + message + "\n");
            out.write("extra: " + extra + "\nstack:\n" + stack + "\n\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class UserStrategy {
        boolean catchAnrTrace;
        String deviceId;
        String deviceModel;
        String appVersion;

        public UserStrategy(Context context) {
        }

        public void setEnableCatchAnrTrace(boolean enable) {
            catchAnrTrace = enable;
        }

        public void setDeviceID(String id) {
            deviceId = id;
        }

        public void setDeviceModel(String model) {
            deviceModel = model;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }
    }
}
