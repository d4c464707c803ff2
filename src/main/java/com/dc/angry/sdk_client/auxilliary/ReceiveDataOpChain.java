/*
 * Incoming bodies: decrypted first, then decompressed, with the processors of the config's types.
 */
package com.dc.angry.sdk_client.auxilliary;

import com.dc.angry.sdk_client.NException;
import com.dc.angry.sdk_client.config.DataOperateConfig;
import com.dc.angry.sdk_client.processor.CompressFactory;
import com.dc.angry.sdk_client.processor.CryptoFactory;

/**
 * Decrypts before it decompresses, the reverse of SendDataOpChain, so a body built there comes
 * back unchanged. Only the config is held; the processors are fetched from the factories on each
 * call.
 */
public class ReceiveDataOpChain implements IDataOpChain {
    private final DataOperateConfig config;

    public ReceiveDataOpChain(DataOperateConfig config) {
        this.config = config;
    }

    @Override
    public byte[] operate(byte[] data, Payload payload) throws NException {
        // The payload goes only to the crypto step; decompression needs nothing but the decrypted
        // bytes.
        byte[] decrypted = CryptoFactory.INSTANCE.reuseCrypto(config.encryptType()).decrypt(data, payload);
        return CompressFactory.INSTANCE.reuseCompressor(config.compressType()).decompress(decrypted);
    }
}
