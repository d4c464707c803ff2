/*
 * Errors in sending, receiving and parsing socket data, codes 5011 to 5017, built only through the
 * companion factories, each of which takes an optional cause.
 */
package com.dc.angry.sdk_client

class NSocketDataException private constructor(code: Int, info: String, e: Throwable? = null) :
        NException(code, info, e) {

    companion object {

        fun sendDataTypeMismatchError(info: String, e: Throwable? = null) =
                NSocketDataException(5011, info, e)

        fun receiveDataTypeMismatchError(info: String, e: Throwable? = null) =
                NSocketDataException(5012, info, e)

        fun dataPacketIllegalError(info: String, e: Throwable? = null) =
                NSocketDataException(5013, info, e)

        /**
         * SClientExecutor uses this code both for protobuf parse failures and for exceptions
         * thrown by its registered receiver.
         */
        fun dataParseProtoBufError(info: String, e: Throwable? = null) =
                NSocketDataException(5014, info, e)

        fun dataReceiveTimeoutError(info: String, e: Throwable? = null) =
                NSocketDataException(5015, info, e)

        fun libraryEncounterError(info: String, e: Throwable? = null) =
                NSocketDataException(5016, info, e)

        fun socketStatusErrorBeforeSendData(info: String, e: Throwable? = null) =
                NSocketDataException(5017, info, e)
    }

}
