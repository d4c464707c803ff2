/*
 * Network-unavailable exception for ping failures, with fixed codes for timeout and unknown
 * errors.
 */
package com.dc.angry.abstraction.gateway.exception

class PingException(
    code: Int,
    msg: String?,
    e: Throwable?
) : NetworkUnavailableException(code, msg, e) {

    companion object {

        fun timeout(msg: String?, e: Throwable? = null) = PingException(806001, msg, e)

        fun unknown(msg: String?, e: Throwable? = null) = PingException(806999, msg, e)

        /**
         * Copies the DNS exception's code and message and keeps it as the cause.
         */
        fun dnsError(e: DNSException) = PingException(e.code.toInt(), e.message, e)

    }
}
