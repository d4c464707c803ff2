/*
 * Maps a gateway encryption type to a crypto processor; unlisted types get the default processor,
 * as does the ENCRYPTION type.
 */
package com.dc.angry.sdk_client.processor

import com.dc.angry.sdk_client.GatewayProtobuf

object CryptoFactory {

    fun createCrypto(type: GatewayProtobuf.EncryptionType): ICryptoProcessor {
        synchronized(this) {
            return when (type) {
                GatewayProtobuf.EncryptionType.ENCRYPTION -> DefaultCryptoProcessor()
                GatewayProtobuf.EncryptionType.NONE_ENCRYPTION -> NoCryptoProcessor()
                GatewayProtobuf.EncryptionType.CHAHCA20 -> Chacha20CryptoProcessor()
                else -> DefaultCryptoProcessor()
            }
        }
    }

    private val cryptoMap = HashMap<GatewayProtobuf.EncryptionType, ICryptoProcessor>()

    /**
     * Keeps the processor made on the first call for a type, so later calls for that type return
     * the same instance.
     */
    fun reuseCrypto(type: GatewayProtobuf.EncryptionType): ICryptoProcessor {
        synchronized(this) {
            var processor = cryptoMap[type]
            if (null == processor) {
                processor = createCrypto(type)
                cryptoMap[type] = processor
            }
            return processor
        }
    }
}
