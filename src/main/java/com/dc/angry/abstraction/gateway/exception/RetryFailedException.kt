/*
 * Business-code exception for refused retries, with 803001 for a rejection and 803002 for an
 * already existing retry.
 */
package com.dc.angry.abstraction.gateway.exception

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException

class RetryFailedException(
    code: Int,
    message: String? = null
) : AbsBusinessCodeException(code, message) {

    companion object {

        fun reject(message: String?) = RetryFailedException(803001, message)

        fun exist(message: String?) = RetryFailedException(803002, message)

    }
}
