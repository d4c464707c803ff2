/*
 * Gateway data-processing settings read by DataProcessorServiceImpl: the numbers of the
 * GatewayProtobuf CompressType and EncryptionType to use (0 = none for both).
 */
package com.dc.angry.inner.bean;

public class DataHandle {
    private int compressType;
    private int encryptType;

    public int getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }
}
