/*
 * Hands out reusable send and receive data-operation chains, one per pair of compression and
 * encryption types. Each direction has its own two-level cache keyed first by compression and then
 * by encryption; pickDataOpChain fills it lazily, so repeated calls with the same pair return the
 * same chain object.
 */
package com.dc.angry.sdk_client.auxilliary;

import com.dc.angry.sdk_client.GatewayProtobuf;
import com.dc.angry.sdk_client.adapter.MessageHelper;
import com.dc.angry.sdk_client.config.DataOperateConfig;

import java.util.HashMap;
import java.util.Map;

public class DataOpChainFactory {

    private static final Map<GatewayProtobuf.CompressType, Map<GatewayProtobuf.EncryptionType, IDataOpChain>> sOpSendChain = new HashMap<>();
    private static final Map<GatewayProtobuf.CompressType, Map<GatewayProtobuf.EncryptionType, IDataOpChain>> sOpReceiveChain = new HashMap<>();

    /**
     * Missing inner maps and chains are created and stored on the spot; isSendChain decides
     * whether a SendDataOpChain or a ReceiveDataOpChain is built for the given pair.
     */
    private static IDataOpChain pickDataOpChain(Map<GatewayProtobuf.CompressType, Map<GatewayProtobuf.EncryptionType, IDataOpChain>> sourceMap, GatewayProtobuf.CompressType targetCompress, GatewayProtobuf.EncryptionType targetEncryption, boolean isSendChain) {
        Map<GatewayProtobuf.EncryptionType, IDataOpChain> innerMap = sourceMap.get(targetCompress);
        if (innerMap == null) {
            innerMap = new HashMap<>();
            sourceMap.put(targetCompress, innerMap);
        }
        IDataOpChain chain = innerMap.get(targetEncryption);
        if (chain == null) {
            if (isSendChain) {
                chain = new SendDataOpChain(new DataOperateConfig(targetCompress, targetEncryption));
            } else {
                chain = new ReceiveDataOpChain(new DataOperateConfig(targetCompress, targetEncryption));
            }
            innerMap.put(targetEncryption, chain);
        }
        return chain;
    }


    public static IDataOpChain reuseReceiveOpChain(GatewayProtobuf.GatewayMessage message) {
        GatewayProtobuf.CompressType targetCompress = message.getCompress();
        // When MessageHelper identifies the message as a Chacha20 one, the chain is keyed on
        // CHAHCA20 whatever encryption the message declares; otherwise the declared encryption is
        // used.
        GatewayProtobuf.EncryptionType targetEncryption = MessageHelper.INSTANCE.isChacha20Message(message) ? GatewayProtobuf.EncryptionType.CHAHCA20 : message.getEncryption();
        return pickDataOpChain(sOpReceiveChain, targetCompress, targetEncryption, false);
    }

    public static IDataOpChain reuseReceiveOpChain(DataOperateConfig config) {
        return pickDataOpChain(sOpReceiveChain, config.compressType(), config.encryptType(), false);
    }

    public static IDataOpChain reuseSendOpChain(DataOperateConfig config) {
        return pickDataOpChain(sOpSendChain, config.compressType(), config.encryptType(), true);
    }

}
