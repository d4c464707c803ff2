/*
 * Declares a byte-array compress and decompress contract whose failures surface as the checked
 * CompressException, built from either a message or a cause.
 */
package com.dc.angry.api.interfaces;

public interface ICompressHandler {
    byte[] compress(byte[] data) throws CompressException;

    byte[] decompress(byte[] data) throws CompressException;

    class CompressException extends Exception {
        public CompressException(String message) {
            super(message);
        }

        public CompressException(Throwable throwable) {
            super(throwable);
        }
    }
}
