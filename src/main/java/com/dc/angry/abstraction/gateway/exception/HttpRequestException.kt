/*
 * Network-unavailable exception for HTTP failures that keeps the cause plus the target host and
 * port as readable fields.
 */
package com.dc.angry.abstraction.gateway.exception

class HttpRequestException(
    code: Int,
    message: String?,
    val e: Throwable?,
    val host: String,
    val port: String
) : NetworkUnavailableException(
    code, message, e
) {

    companion object {

        /**
         * A null code falls back to 807001; otherwise the given code is kept unchanged.
         */
        fun okhttpFailed(
            message: String?,
            code: Int?,
            e: Throwable?,
            host: String,
            port: String
        ) = HttpRequestException(code ?: 807001, message, e, host, port)

        fun unknownFailed(message: String?, e: Throwable?, host: String, port: String) =
            HttpRequestException(807999, message, e, host, port)

    }
}
