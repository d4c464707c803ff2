/*
 * Encrypts and decrypts payload bytes by wrapping them in a KSNetMeta and passing it to
 * KSecureValidation's flip, treating any nonzero state as failure and returning the meta's dt
 * bytes.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.plugin_libs_ksc.KSNetMeta;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.sdk_client.NCryptException;
import com.dc.angry.sdk_client.auxilliary.IDataOperator;

public class Chacha20CryptoProcessor implements ICryptoProcessor {

    @Override
    public byte[] decrypt(byte[] bytes, IDataOperator.Payload payload) throws NCryptException {
        // The payload timestamp is passed in along with the bytes; encrypt is the side that stores
        // meta.ct into that timestamp.
        KSNetMeta meta = new KSNetMeta(bytes, payload.getTimestamp());
        KSecureValidation.GET().flip(meta);
        if (meta.state != 0) {
            throw NCryptException.Companion.decryptEncounterError("ksc decrypt error, code:" + meta.state);
        }
        return meta.dt;
    }

    @Override
    public byte[] encrypt(byte[] bytes, IDataOperator.Payload payload) throws NCryptException {
        KSNetMeta meta = new KSNetMeta(bytes);
        KSecureValidation.GET().flip(meta);
        if (meta.state != 0) {
            throw NCryptException.Companion.encryptEncounterError("ksc encrypt error, code:" + meta.state);
        }
        payload.setTimestamp(meta.ct);
        return meta.dt;
    }
}
