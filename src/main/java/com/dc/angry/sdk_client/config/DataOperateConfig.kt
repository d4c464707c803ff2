/*
 * The compression and encryption a client applies to message bodies; by default none and the
 * key-exchange encryption.
 */
package com.dc.angry.sdk_client.config

import com.dc.angry.sdk_client.GatewayProtobuf

class DataOperateConfig(
    private val compressType: GatewayProtobuf.CompressType = GatewayProtobuf.CompressType.NONE_COMPRESS,
    private val encryptType: GatewayProtobuf.EncryptionType = GatewayProtobuf.EncryptionType.ENCRYPTION
) {
    val isChacha20Encrypt: Boolean
        get() = encryptType == GatewayProtobuf.EncryptionType.CHAHCA20

    fun compressType(): GatewayProtobuf.CompressType = compressType

    fun encryptType(): GatewayProtobuf.EncryptionType = encryptType
}
