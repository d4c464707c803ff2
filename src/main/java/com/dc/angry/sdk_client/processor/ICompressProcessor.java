/*
 * Compresses outgoing and decompresses incoming body bytes for one compression type.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.sdk_client.NCompressException;

public interface ICompressProcessor {
    byte[] compress(byte[] bytes) throws NCompressException;

    byte[] decompress(byte[] bytes) throws NCompressException;
}
