/*
 * Encryption and key-setup failures with codes 5101 to 5107, built only through the companion
 * factories. None of these factories accepts a cause, so any underlying throwable is not attached.
 */
package com.dc.angry.sdk_client

class NCryptException private constructor(code: Int, info: String, e: Throwable? = null) :
    NException(code, info, e) {

    companion object {

        fun encryptCipherNotFound(message: String) =
            NCryptException(5101, message)

        fun decryptCipherNotFound(message: String) =
            NCryptException(5102, message)

        fun generateCPubEncounterError(message: String) =
            NCryptException(5103, message)

        fun setSPubCipherNotFound(message: String) =
            NCryptException(5104, message)

        fun encryptEncounterError(message: String) =
            NCryptException(5105, message)

        fun decryptEncounterError(message: String) =
            NCryptException(5106, message)

        fun setSPubCipherEncounterError(message: String) =
            NCryptException(5107, message)
    }
}
