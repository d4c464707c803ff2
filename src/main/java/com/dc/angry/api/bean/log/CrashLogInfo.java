package com.dc.angry.api.bean.log;

/** One crash as read from an xCrash tombstone: the whole file text, the versions and the kind of crash. */
public class CrashLogInfo extends AbsLogInfo {
    public CrashType crash_type;
    public String stack_msg;
    public String crash_app_version_name;
    public String crash_app_version_code;
    public String crash_sdk_version;

    /** java: an uncaught Java exception; so: a native crash. The name is the event id. */
    public enum CrashType {
        java, so
    }
}
