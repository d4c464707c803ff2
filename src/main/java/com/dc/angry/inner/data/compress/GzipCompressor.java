/*
 * Gzip handler of the "net" group (extra GZIP): compresses and decompresses gateway payloads with
 * java.util.zip, reporting any I/O failure as a CompressException.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Failures from either direction reach the caller as a CompressException that wraps the original
 * IOException, so callers catch one type.
 */
public class GzipCompressor implements ICompressHandler {

    @Override
    public byte[] compress(byte[] data) throws CompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources before out is read, and closing is what
        // finishes the deflater and writes the gzip trailer, so reading out inside the try would
        // give a truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new CompressException(e);
        }
        return out.toByteArray();
    }

    @Override
    public byte[] decompress(byte[] data) throws CompressException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The GZIPInputStream constructor reads the header at once, so empty or non-gzip input
        // fails here with an IOException and becomes a CompressException.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the data, and each chunk of up to 4096 bytes is
            // appended in order.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new CompressException(e);
        }
        return out.toByteArray();
    }
}
