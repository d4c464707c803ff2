/*
 * Business exception with a numeric code; its factories map encrypt, decrypt, compress and
 * decompress failures to codes 801001 through 801004 in that order, passing message and cause
 * through unchanged.
 */
package com.dc.angry.abstraction.abs.exception

class SDKCodeException(code: Int, msg: String?, e: Throwable?) : AbsBusinessCodeException(code, msg, e) {
    companion object {
        fun encryptError(msg: String?, e: Throwable?): SDKCodeException {
            return SDKCodeException(801001, msg, e)
        }

        fun decryptError(msg: String?, e: Throwable?): SDKCodeException {
            return SDKCodeException(801002, msg, e)
        }

        fun compressError(msg: String?, e: Throwable?): SDKCodeException {
            return SDKCodeException(801003, msg, e)
        }

        fun decompressError(msg: String?, e: Throwable?): SDKCodeException {
            return SDKCodeException(801004, msg, e)
        }
    }
}
