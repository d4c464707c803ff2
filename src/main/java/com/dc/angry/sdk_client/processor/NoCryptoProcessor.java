/*
 * No encryption: bytes pass through unchanged.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.sdk_client.auxilliary.IDataOperator;

/**
 * Both calls return the given array itself and ignore the payload, so neither the identity nor the
 * timestamp has any effect with this type.
 */
public class NoCryptoProcessor implements ICryptoProcessor {
    @Override
    public byte[] encrypt(byte[] bytes, IDataOperator.Payload payload) {
        return bytes;
    }

    @Override
    public byte[] decrypt(byte[] bytes, IDataOperator.Payload payload) {
        return bytes;
    }
}
