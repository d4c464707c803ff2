/*
 * One step applied to a message body. Payload carries what a step needs besides the bytes: the
 * identity of the client whose keys are used, and the timestamp of chacha20 protection.
 */
package com.dc.angry.sdk_client.auxilliary;

import com.dc.angry.sdk_client.NException;

public interface IDataOperator {

    byte[] operate(byte[] data, Payload payload) throws NException;

    class Payload {
        private final int identity;
        private long timestamp;

        public Payload(int identity) {
            this.identity = identity;
        }

        public int getIdentity() {
            return identity;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
