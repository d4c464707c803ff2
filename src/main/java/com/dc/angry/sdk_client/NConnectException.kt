/*
 * Connection-level failures with codes 5001 to 5008. They are built only through the companion
 * factories, because the constructor is private. Each factory fixes one code, so callers can tell
 * failure kinds apart by code alone; SClientExecutor uses remoteConnectBreak for disconnects the
 * socket library reports.
 */
package com.dc.angry.sdk_client

class NConnectException private constructor(code: Int, info: String, e: Throwable? = null) :
    NException(code, info, e) {

    companion object {

        fun connectSocketFailed(message: String, e: Throwable?) =
            NConnectException(5001, message, e)

        fun userDisconnectSocket(message: String) =
            NConnectException(5002, message)

        fun remoteConnectBreak(message: String, e: Throwable? = null) =
            NConnectException(5003, message, e)

        fun sPubIllegalError(message: String) =
            NConnectException(5004, message)

        fun setupSPubError(message: String, e: Throwable? = null) =
            NConnectException(5005, message, e)

        fun gatewayRespondError(message: String) =
            NConnectException(5006, message)

        fun remoteConnectTimeout(message: String) =
            NConnectException(5007, message)

        fun channelInactiveError(message: String) =
            NConnectException(5008, message)
    }
}
