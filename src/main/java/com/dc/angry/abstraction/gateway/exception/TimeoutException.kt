/*
 * Network-unavailable exception with a caller-given code; the one-argument constructor leaves the
 * message and cause null.
 */
package com.dc.angry.abstraction.gateway.exception

class TimeoutException(
    code: Int,
    msg: String?,
    throwable: Throwable? = null
) : NetworkUnavailableException(code, msg, throwable) {

    constructor(code: Int) : this(code, null)
}
