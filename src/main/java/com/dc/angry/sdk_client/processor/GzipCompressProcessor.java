/*
 * Gzip compression of body bytes; failures become NCompressException 5151/5152.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.sdk_client.NCompressException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Each call makes its own streams and keeps no state between calls.
 */
public class GzipCompressProcessor implements ICompressProcessor {
    @Override
    public byte[] compress(byte[] bytes) throws NCompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read only after try-with-resources has closed the gzip stream, because
        // closing finishes the gzip data; reading it inside the block could give incomplete bytes.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        } catch (IOException e) {
            throw NCompressException.Companion.gzipCompressError("gzip compress failed: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    @Override
    public byte[] decompress(byte[] bytes) throws NCompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Input that is not gzip data, or is cut short, raises an IOException that becomes the
        // decompress error.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[4096];
            int n;
            // read answers -1 at the end of the data, which ends the loop; the 4096-byte buffer
            // bounds each copy, not the size of the result.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw NCompressException.Companion.gzipDecompressError("gzip decompress failed: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
