/*
 * Handler of the "net" group for CompressType NONE_COMPRESS: hands the bytes back unchanged.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;

public class NoneCompressor implements ICompressHandler {

    @Override
    public byte[] compress(byte[] data) {
        return data;
    }

    @Override
    public byte[] decompress(byte[] data) {
        return data;
    }
}
