/*
 * Encrypts outgoing and decrypts incoming body bytes for one encryption type.
 */
package com.dc.angry.sdk_client.processor;

import com.dc.angry.sdk_client.NCryptException;
import com.dc.angry.sdk_client.auxilliary.IDataOperator;

public interface ICryptoProcessor {
    byte[] encrypt(byte[] bytes, IDataOperator.Payload payload) throws NCryptException;

    byte[] decrypt(byte[] bytes, IDataOperator.Payload payload) throws NCryptException;
}
