/*
 * Encrypts values sent to the user centre (e-mail addresses) with the server's RSA public key:
 * RSA/ECB/PKCS1Padding, Base64 without line breaks. The original key is not in the tree; this is
 * the public half of a pair made for this project, whose private half the stand-in server holds.
 */
package com.dc.angry.utils.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA+j4XJNm4eFvhNYHQVR7GRc8cWVr90DLJFPdfzQbyxOzz"
            + "C+9wcCMQEscXAc04gzPFYmhEqQDkal9uMoWXLz9FeBJUQNbnJbFCqZIEz6NGkM/vVws7AZHCBpCcAJdQXvPVRhWP"
            + "+IgYV/Efif5hF8JQbtLzsjhYzIZDk2Vn9E00NFeSNBcmq9lEygz+UaVBzy3s2yEfvRBozYHfBi1W1WcJiwZbinge"
            + "+iYEjAC8qHLZjQ1phc2eynZ5UzA5m51ftFToG95uoySCN0jvuIR+Bb3wDpztom50PXqfoyHyInLjo1U7YyE2i5Si"
            + "dc5T29Zli+UKdHce2Hn+OXYzEhzLh1rj3QIDAQAB";

    public static String encryptData(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("rsa encrypt failed", e);
        }
    }
}
