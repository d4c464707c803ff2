/*
 * Outgoing bodies: compressed first, then encrypted, with the processors of the config's types.
 */
package com.dc.angry.sdk_client.auxilliary;

import com.dc.angry.sdk_client.NException;
import com.dc.angry.sdk_client.config.DataOperateConfig;
import com.dc.angry.sdk_client.processor.CompressFactory;
import com.dc.angry.sdk_client.processor.CryptoFactory;

/**
 * Keeps only the config and fetches both processors from the factories on every call, so each
 * chain keeps applying the types it was built with.
 */
public class SendDataOpChain implements IDataOpChain {
    private final DataOperateConfig config;

    public SendDataOpChain(DataOperateConfig config) {
        this.config = config;
    }

    @Override
    public byte[] operate(byte[] data, Payload payload) throws NException {
        // Compression runs first, on the plain bytes; ReceiveDataOpChain undoes the two steps in
        // the opposite order.
        byte[] compressed = CompressFactory.INSTANCE.reuseCompressor(config.compressType()).compress(data);
        // The payload reaches only the crypto step.
        return CryptoFactory.INSTANCE.reuseCrypto(config.encryptType()).encrypt(compressed, payload);
    }
}
