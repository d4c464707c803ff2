/*
 * Compression and decompression failures for gzip and zstd, codes 5151 to 5154, built only through
 * the factories; the zstd factories may omit the cause.
 */
package com.dc.angry.sdk_client

class NCompressException private constructor(code: Int, info: String, e: Throwable? = null) :
    NException(code, info, e) {

    companion object {
        fun gzipCompressError(message: String, e: Throwable?) =
            NCompressException(5151, message, e)

        fun gzipDecompressError(message: String, e: Throwable?) =
            NCompressException(5152, message, e)

        fun zstdCompressError(message: String, e: Throwable? = null) =
            NCompressException(5153, message, e)

        fun zstdDecompressError(message: String, e: Throwable? = null) =
            NCompressException(5154, message, e)
    }
}
