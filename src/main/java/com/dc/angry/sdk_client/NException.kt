/*
 * Sealed base pairing a numeric error code with the exception message.
 */
package com.dc.angry.sdk_client

sealed class NException(val code: Int, val info: String, e: Throwable? = null) : Exception(info, e) {

}
