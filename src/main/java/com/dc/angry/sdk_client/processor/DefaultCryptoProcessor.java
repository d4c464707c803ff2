/*
 * Encrypts and decrypts payload bytes with the DcSecurity engine that PublicKeyHub holds for the
 * payload's identity, so that identity's engine must exist in the hub before use. Both directions
 * lock on the processor, pass empty input straight through, and return the engine's output from a
 * one-slot holder array.
 */
package com.dc.angry.sdk_client.processor;

import android.text.TextUtils;

import com.dc.angry.sdk_client.NCryptException;
import com.dc.angry.sdk_client.auxilliary.IDataOperator;
import com.dc.ee.dcsecurity.DcSecurity;

public class DefaultCryptoProcessor implements ICryptoProcessor {

    @Override
    public byte[] decrypt(byte[] sce, IDataOperator.Payload payload) throws NCryptException {
        synchronized (this) {
            if (sce.length == 0) {
                return sce;
            }
            DcSecurity engine = PublicKeyHub.I.getDCSecurity(payload.getIdentity());
            if (engine == null) {
                throw NCryptException.Companion.decryptCipherNotFound("解密时，找不到对应的密钥对象");
            }
            byte[][] decryptedHolder = new byte[1][];
            String error = engine.decrypt(decryptedHolder, sce);
            // Only a non-null, empty error string counts as success; null or any text becomes a
            // decryptEncounterError carrying that value.
            if (error == null || !TextUtils.isEmpty(error)) {
                throw NCryptException.Companion.decryptEncounterError(error);
            }
            return decryptedHolder[0];
        }
    }

    @Override
    public byte[] encrypt(byte[] src, IDataOperator.Payload payload) throws NCryptException {
        synchronized (this) {
            if (src.length == 0) {
                return src;
            }
            DcSecurity engine = PublicKeyHub.I.getDCSecurity(payload.getIdentity());
            if (engine == null) {
                throw NCryptException.Companion.encryptCipherNotFound("加密时，找不到对应的密钥对象");
            }
            //加密
            byte[][] destList = new byte[1][];
            // The engine fills destList[0] and reports through its return value, which is checked
            // by the same rule as in decrypt.
            String error = engine.encrypt(destList, src);
            if (error == null || !TextUtils.isEmpty(error)) {
                throw NCryptException.Companion.encryptEncounterError(error);
            }
            return destList[0];
        }
    }
}
