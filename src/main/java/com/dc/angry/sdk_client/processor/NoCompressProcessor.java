/*
 * No compression: bytes pass through unchanged.
 */
package com.dc.angry.sdk_client.processor;

/**
 * Both calls return the caller's own array rather than a copy, so the result shares it.
 */
public class NoCompressProcessor implements ICompressProcessor {
    @Override
    public byte[] compress(byte[] bytes) {
        return bytes;
    }

    @Override
    public byte[] decompress(byte[] bytes) {
        return bytes;
    }
}
