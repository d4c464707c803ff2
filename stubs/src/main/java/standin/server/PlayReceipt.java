/*
 * Part of the stand-in game servers: the check a purchase server makes of a Google Play receipt. The
 * receipt (the purchase JSON) must carry a SHA1withRSA signature, in Base64, made with the private
 * half of the Play Billing stand-in's key; billing-rsa-public.pem is its public half. The private half
 * lies among the tests alone, so only test code can make a receipt that passes.
 */
package standin.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

final class PlayReceipt {
    private static PublicKey key;

    private PlayReceipt() {
    }

    /** True when signature is Play's signature of receipt. */
    static synchronized boolean signed(String receipt, String signature) {
        try {
            if (key == null) {
                try (InputStream in = PlayReceipt.class.getResourceAsStream("/billing-rsa-public.pem")) {
                    String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
                    byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
                    key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
                }
            }
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(receipt.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        } catch (Exception e) {
            throw new IllegalStateException("billing-rsa-public.pem: " + e.getMessage(), e);
        }
    }
}
