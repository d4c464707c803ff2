/*
 * Turns Messages into gateway protobuf messages and back. Bodies pass through the send chain
 * (compress, then encrypt) or the receive chain (decrypt, then decompress) chosen by the message's
 * types; the key material is found by the client's identity. The connect message carries the
 * gateway key and the client's public key; with chacha20 the protection timestamp travels in the
 * X-Request-Ts header.
 */
package com.dc.angry.sdk_client.adapter

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.auxilliary.DataOpChainFactory
import com.dc.angry.sdk_client.auxilliary.IDataOperator
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.processor.PublicKeyHub
import com.dianchu.protobuf.ByteString

object MessageHelper {
    private const val HEADER_HTTP_PATH = "Http-Path"
    private const val HEADER_TIMESTAMP = "X-Request-Ts"

    fun isChacha20Message(message: GatewayProtobuf.GatewayMessage): Boolean {
        return message.encryption == GatewayProtobuf.EncryptionType.CHAHCA20
    }

    fun newConnectMessage(identity: Int, gwKey: String, seq: Int): GatewayProtobuf.GatewayMessage {
        return GatewayProtobuf.GatewayMessage.newBuilder()
            .setId(seq)
            .setType(GatewayProtobuf.MessageType.REQ)
            .setEncryption(GatewayProtobuf.EncryptionType.ENCRYPTION)
            .putMetadata("Gw-Key", gwKey)
            .putMetadata("Gw-Cpub", PublicKeyHub.I.generateCPubKey(identity))
            .build()
    }

    fun convertSendMessage(request: Message, config: DataOperateConfig, seq: Int, identity: Int): GatewayProtobuf.GatewayMessage {
        val payload = IDataOperator.Payload(identity)
        val body = DataOpChainFactory.reuseSendOpChain(config).operate(request.body, payload)
        val builder = GatewayProtobuf.GatewayMessage.newBuilder()
            .setId(seq)
            .setType(GatewayProtobuf.MessageType.REQ)
            .setIsOneway(request.isOneWay)
            .setServicePath(request.servicePath)
            .putAllMetadata(request.header)
            .putMetadata(HEADER_HTTP_PATH, request.httpPath)
            .setCompress(config.compressType())
            .setEncryption(config.encryptType())
            .setBody(ByteString.copyFrom(body))
        if (config.isChacha20Encrypt) {
            builder.putMetadata(HEADER_TIMESTAMP, payload.timestamp.toString())
        }
        return builder.build()
    }

    fun convertReceiveMessage(message: GatewayProtobuf.GatewayMessage, identity: Int): ByteArray {
        val payload = IDataOperator.Payload(identity)
        if (isChacha20Message(message)) {
            payload.timestamp = message.getMetadataOrDefault(HEADER_TIMESTAMP, "0").toLongOrNull() ?: 0L
        }
        return DataOpChainFactory.reuseReceiveOpChain(message).operate(message.body.toByteArray(), payload)
    }
}
