/*
 * Holds messages for later pickup in a bounded first-in first-out queue: produce adds, consume
 * takes, and clean discards everything pending. None of these calls blocks.
 */
package com.dc.angry.cross.platform.interaction;

import java.util.concurrent.ArrayBlockingQueue;

public class Broker {

    /**
     * Capacity of the queue; once 1024 messages are waiting, produce does not add new ones until
     * some are consumed.
     */
    private static final int MAX_SIZE = 1024;

    private ArrayBlockingQueue<Object> messageQueue = new ArrayBlockingQueue<>(MAX_SIZE);

    public void clean() {
        messageQueue.clear();
    }

    public Object consume() {
        // Returns null when nothing is queued, so callers must check the result rather than wait.
        return messageQueue.poll();
    }

    public void produce(Object message) {
        // The boolean from offer is not checked, and a null message makes offer throw
        // NullPointerException.
        messageQueue.offer(message);
    }

    public static class InvokeMessage {
        /**
         * The two message classes start with different type values, 1 here and 2 in UnRefMessage,
         * which a consumer receiving plain Objects can read through getMessageType.
         */
        private int messageType = 1;

        private long ref;
        private String funcName;
        private String[] params;

        public InvokeMessage(long ref, String funcName, String[] params) {
            this.ref = ref;
            this.funcName = funcName;
            this.params = params;
        }

        public String getFuncName() {
            return funcName;
        }

        public int getMessageType() {
            return messageType;
        }

        public String[] getParams() {
            return params;
        }

        public long getRef() {
            return ref;
        }

        public void setFuncName(String funcName) {
            this.funcName = funcName;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public void setParams(String[] params) {
            this.params = params;
        }

        public void setRef(long ref) {
            this.ref = ref;
        }
    }

    public static class UnRefMessage {
        private int messageType = 2;

        private long ref;

        public UnRefMessage(long ref) {
            this.ref = ref;
        }

        public int getMessageType() {
            return messageType;
        }

        public long getRef() {
            return ref;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public void setRef(long ref) {
            this.ref = ref;
        }
    }

}
