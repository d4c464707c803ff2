/*
 * Zstandard handler of the "net" group (extra ZSTD), handing on to the zstd-jni library.
 * Decompression streams the frame, so frames without a stored content size are read too.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZstdCompressor implements ICompressHandler {

    @Override
    public byte[] compress(byte[] data) throws CompressException {
        try {
            return Zstd.compress(data);
        } catch (RuntimeException e) {
            throw new CompressException(e);
        }
    }

    @Override
    public byte[] decompress(byte[] data) throws CompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZstdInputStream zstd = new ZstdInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zstd.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            throw new CompressException(e);
        }
        return out.toByteArray();
    }
}
