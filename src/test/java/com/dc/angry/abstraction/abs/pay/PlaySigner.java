/*
 * Test helper: a paid Play purchase, its JSON signed (SHA1withRSA, Base64) with the private half of
 * the Play Billing stand-in's key, billing-rsa-private.pem, which lies among the tests alone. The
 * stand-in servers check receipts with the public half (standin.server.PlayReceipt).
 */
package com.dc.angry.abstraction.abs.pay;

import com.android.billingclient.api.Purchase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class PlaySigner {
    private PlaySigner() {
    }

    public static Purchase purchase(String json) throws Exception {
        String pem;
        try (InputStream in = PlaySigner.class.getResourceAsStream("/billing-rsa-private.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        Signature sign = Signature.getInstance("SHA1withRSA");
        sign.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        sign.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(sign.sign()));
    }
}
