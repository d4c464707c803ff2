/*
 * A type-4 UUID built from 16 random bytes the caller has prepared, printed in the usual
 * 8-4-4-4-12 form.
 */
package com.dc.angry.utils.other;

import java.security.SecureRandom;
import java.util.UUID;

public class RandomUID {

    public static class Holder {
        public static final SecureRandom numberGenerator = new SecureRandom();
    }

    private final long mostSigBits;
    private final long leastSigBits;

    public RandomUID(byte[] data) {
        long msb = 0;
        long lsb = 0;
        for (int i = 0; i < 8; i++) {
            msb = (msb << 8) | (data[i] & 0xff);
        }
        for (int i = 8; i < 16; i++) {
            lsb = (lsb << 8) | (data[i] & 0xff);
        }
        mostSigBits = msb;
        leastSigBits = lsb;
    }

    @Override
    public String toString() {
        return new UUID(mostSigBits, leastSigBits).toString();
    }
}
