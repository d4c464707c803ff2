/*
 * Network-unavailable exception for a dropped socket, built either with any code or as a timeout.
 */
package com.dc.angry.abstraction.gateway.exception

class SocketDisconnectException(
    code: Int,
    message: String? = null,
    throwable: Throwable? = null
) : NetworkUnavailableException(code, message, throwable) {

    companion object {

        fun create(code: Int, message: String? = null, throwable: Throwable? = null) =
            SocketDisconnectException(code, message, throwable)

        /**
         * Uses 806001, the same number PingException.timeout uses, so only the class tells the two
         * apart.
         */
        fun timeout(msg: String?, e: Throwable? = null) = SocketDisconnectException(
            code = 806001,
            message = msg,
            throwable = e
        )

    }
}
