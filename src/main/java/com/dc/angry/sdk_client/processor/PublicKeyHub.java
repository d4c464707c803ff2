/*
 * Keeps one DcSecurity engine per integer identity in a shared singleton map that
 * DefaultCryptoProcessor reads for encryption. generateCPubKey must come first to create the
 * engine and get its own public key, setupSPubKey then installs the remote key, and release drops
 * the engine.
 */
package com.dc.angry.sdk_client.processor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dc.angry.sdk_client.NCryptException;
import com.dc.ee.dcsecurity.DcSecurity;

public class PublicKeyHub {
    public static final PublicKeyHub I = new PublicKeyHub();

    private PublicKeyHub() {
    }

    private final SparseArray<DcSecurity> cipherMap = new SparseArray<>();

    /**
     * Reuses an existing engine for the identity, so repeated calls return the key of the same
     * engine rather than creating a new one.
     */
    public String generateCPubKey(int identity) throws NCryptException {
        synchronized (this) {
            DcSecurity engine = cipherMap.get(identity);
            if (engine == null) {
                synchronized (this) {
                    engine = new DcSecurity();
                    cipherMap.put(identity, engine);
                }
            }
            String[] pubKeyHolder = new String[1];
            String error = engine.getSelfPublicKey(pubKeyHolder);
            if (error == null || !TextUtils.isEmpty(error)) {
                throw NCryptException.Companion.generateCPubEncounterError(error);
            }
            return pubKeyHolder[0];
        }
    }

    public DcSecurity getDCSecurity(int identity) {
        synchronized (this) {
            return cipherMap.get(identity);
        }
    }

    public void release(int identity) {
        synchronized (this) {
            cipherMap.remove(identity);
        }
    }

    public void setupSPubKey(int identity, String spub) throws NCryptException {
        synchronized (this) {
            DcSecurity engine = cipherMap.get(identity);
            if (engine == null) {
                throw NCryptException.Companion.setSPubCipherNotFound("设置服务端的公钥时，找不到对应的密钥对象");
            }
            String ret = engine.putRemotePublicKey(spub);
            // As elsewhere in this package, only an empty, non-null result means success.
            if (ret == null || !TextUtils.isEmpty(ret)) {
                throw NCryptException.Companion.setSPubCipherEncounterError(ret);
            }
        }
    }

}
