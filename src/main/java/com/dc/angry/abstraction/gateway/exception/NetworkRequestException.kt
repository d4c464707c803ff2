/*
 * Network-unavailable exception for a request that failed on the wire, with the socket layer's
 * code.
 */
package com.dc.angry.abstraction.gateway.exception

class NetworkRequestException(
    code: Int,
    msg: String?,
    e: Throwable?
) : NetworkUnavailableException(code, msg, e)
