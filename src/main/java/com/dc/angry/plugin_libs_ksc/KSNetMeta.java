/*
 * Carries one payload through KSecureValidation.flip: dt holds the bytes going in and the bytes
 * coming out, ct the timestamp the protection is keyed with, and state the outcome (0 is success).
 */
package com.dc.angry.plugin_libs_ksc;

public class KSNetMeta {
    public int state;
    public byte[] dt;
    public long ct;

    public KSNetMeta(byte[] dt) {
        this.dt = dt;
    }

    public KSNetMeta(byte[] dt, long ct) {
        this.dt = dt;
        this.ct = ct;
    }
}
