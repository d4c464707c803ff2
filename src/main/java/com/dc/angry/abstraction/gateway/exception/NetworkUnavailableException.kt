/*
 * Base of the business-code exceptions for a network that cannot be used: DNS, ping, socket,
 * HTTP and timeout failures. The gateway parks requests that fail this way for a retry.
 */
package com.dc.angry.abstraction.gateway.exception

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException

open class NetworkUnavailableException(
    code: Int,
    msg: String?,
    e: Throwable?
) : AbsBusinessCodeException(code, msg, e)
