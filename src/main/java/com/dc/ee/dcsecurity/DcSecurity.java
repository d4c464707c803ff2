/*
 * Wraps a native security object from the "dcsec" library, loaded when the class is first
 * initialized. The constructor gets a native handle, every instance call passes it into the
 * matching static native method, and finalize releases it once the object is collected. The byte
 * and string arrays are filled by native code, and the returned string comes straight from it.
 */
package com.dc.ee.dcsecurity;

public class DcSecurity {
    static {
        System.loadLibrary("dcsec");
    }

    private long nativeObj = 0;
    private static native long newDcSecurity();

    public DcSecurity(){
        nativeObj = newDcSecurity();
    }

    public String decrypt(byte[][] result, byte[] cryptOutput){
        return decrypt(nativeObj, result, cryptOutput);
    }

    private static native String decrypt(long nativeObj, byte[][] result, byte[] cryptOutput);

    public String encrypt(byte[][] result, byte[] input){
        return encrypt(nativeObj, result, input);
    }

    private static native String encrypt(long nativeObj, byte[][] result, byte[] input);

    private static native void deleteDcSecurity(long nativeObj);

    public static native String getVersion();

    @Override
    protected void finalize() throws Throwable {

        deleteDcSecurity(nativeObj);
        nativeObj = 0;

        super.finalize();
    }

    /**
     * Being static synchronized, this and putRemotePublicKey lock on the class, so key calls are
     * serialized across all instances, while encrypt and decrypt take no lock.
     */
    private synchronized static native String getSelfPublicKey(long nativeObj, String[] result);

    public String getSelfPublicKey(String[] result){
        return getSelfPublicKey(nativeObj, result);
    }

    private synchronized static native String putRemotePublicKey(long nativeObj, String pemPublicKeyWithBoundary);

    public String putRemotePublicKey(String pemPublicKeyWithBoundary){
        return putRemotePublicKey(nativeObj, pemPublicKeyWithBoundary);
    }
}
