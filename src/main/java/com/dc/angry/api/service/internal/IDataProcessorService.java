/*
 * Compresses and decompresses gateway bodies by a given compress type, and reports the compress
 * and encrypt types in use. getCompressHandler gives the handler for one type.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.interfaces.ICompressHandler;

import com.dc.angry.sdk_client.GatewayProtobuf;

/** Compression and encryption settings of gateway bodies, and the compressors. */
public interface IDataProcessorService {
    byte[] compress(GatewayProtobuf.CompressType type, byte[] data);
    /**
     * Decompressing needs the type the data was compressed with.
     */
    byte[] decompress(GatewayProtobuf.CompressType type, byte[] data);
    GatewayProtobuf.CompressType getCompressType();
    GatewayProtobuf.EncryptionType getEncryptType();

    ICompressHandler getCompressHandler(GatewayProtobuf.CompressType type);
}
