/*
 * Network-unavailable exception for socket and push-channel failures. Most factories fix a code in
 * the 804xxx range, while a few pass through a code from the remote side.
 */
package com.dc.angry.abstraction.gateway.exception

class SocketException(
    code: Int,
    msg: String?,
    throwable: Throwable? = null
) : NetworkUnavailableException(code, msg, throwable) {

    companion object {

        fun preparing(msg: String) = SocketException(804001, msg)

        /**
         * A null code falls back to 804002.
         */
        fun disconnect(message: String?, code: Int? = null, e: Throwable? = null) =
            SocketException(code ?: 804002, message, e)

        fun requestTimeout(msg: String?) = SocketException(804004, msg)

        fun checkFailed(msg: String?, e: Throwable?) = SocketException(804003, msg, e)

        fun wsConnectFailed(msg: String?, e: Throwable?) = SocketException(804008, msg, e)

        /**
         * The close code is used as the exception code unchanged.
         */
        fun wsRequestClosed(code: Int, msg: String?) = SocketException(code, msg)

        fun pushDisconnectFromBackground(msg: String?) = SocketException(804010, msg)

        fun pushConnectTimeout(msg: String?) = SocketException(804009, msg)

        fun releaseRequester(msg: String?) = SocketException(804011, msg)

        fun releaseTransmitter(msg: String?) = SocketException(804012, msg)

        /**
         * The remote error code becomes the exception code unchanged.
         */
        fun pushRemoteError(code: Int, msg: String?) = SocketException(code, msg)

        fun statusError(msg: String?, e: Throwable? = null) = SocketException(804013, msg, e)

    }
}
