/*
 * Maps a gateway compression type to a processor, and any type other than none, gzip or zstd falls
 * back to no compression.
 */
package com.dc.angry.sdk_client.processor

import com.dc.angry.sdk_client.GatewayProtobuf

object CompressFactory {

    private val CompressorMap = HashMap<GatewayProtobuf.CompressType, ICompressProcessor>()

    fun createCompressor(type: GatewayProtobuf.CompressType): ICompressProcessor {
        val processor: ICompressProcessor = when (type) {
            GatewayProtobuf.CompressType.NONE_COMPRESS -> NoCompressProcessor()
            GatewayProtobuf.CompressType.GZIP -> GzipCompressProcessor()
            GatewayProtobuf.CompressType.ZSTD -> ZSTDCompressProcessor()
            else -> NoCompressProcessor()
        }
        return processor
    }

    /**
     * Caches one processor per type, so repeated calls share an instance, whereas createCompressor
     * returns a new one on every call.
     */
    fun reuseCompressor(type: GatewayProtobuf.CompressType): ICompressProcessor {
        var processor = CompressorMap[type]
        if (null == processor) {
            processor = createCompressor(type)
            CompressorMap[type] = processor
        }
        return processor
    }
}
