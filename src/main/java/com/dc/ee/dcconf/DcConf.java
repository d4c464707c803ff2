/*
 * Wraps a native config decoder from the "dcconf" library, loaded when the class is first
 * initialized. The constructor builds a native handle from the index bytes; getConf fills the
 * one-slot result array with the decoded part and returns the native error text, if any.
 * finalize releases the handle.
 */
package com.dc.ee.dcconf;

public class DcConf {
    static {
        System.loadLibrary("dcconf");
    }

    private long nativeObj = 0;
    private static native long newDcConf(byte[] index);

    public DcConf(byte[] index){
        nativeObj = newDcConf(index);
    }

    public String getConf(byte[][] result, byte[] part1, byte[] part2){
        return getConf(nativeObj, result, part1, part2);
    }

    private static native String getConf(long nativeObj, byte[][] result, byte[] part1, byte[] part2);

    private static native void deleteDcConf(long nativeObj);

    @Override
    protected void finalize() throws Throwable {

        deleteDcConf(nativeObj);
        nativeObj = 0;

        super.finalize();
    }
}
