/*
 * Zstd compression of body bytes through zstd-jni; failures become NCompressException 5153/5154.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.sdk_client.NCompressException;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses with a single call but decompresses as a stream, so decompress needs no output size
 * given in advance.
 */
public class ZSTDCompressProcessor implements ICompressProcessor {
    @Override
    public byte[] compress(byte[] bytes) throws NCompressException {
        try {
            // Only unchecked exceptions can leave this call, so those are wrapped into the
            // compress error with the cause kept.
            return Zstd.compress(bytes);
        } catch (RuntimeException e) {
            throw NCompressException.Companion.zstdCompressError("zstd compress failed: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] decompress(byte[] bytes) throws NCompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZstdInputStream zstd = new ZstdInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zstd.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            throw NCompressException.Companion.zstdDecompressError("zstd decompress failed: " + e.getMessage(), e);
        }
        // Read only after the stream is closed; a frame with no content gives an empty array.
        return out.toByteArray();
    }
}
