/*
 * Business-code exception for gateway connection failures that also marks itself as
 * IGatewayConnectException. Each factory fixes one code in the 802xxx range, so callers pick a
 * failure kind by method rather than by number.
 */
package com.dc.angry.abstraction.gateway.exception

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.abs.exception.IGatewayConnectException

open class GatewayConnectException(
    code: Int,
    msg: String?,
    throwable: Throwable? = null
) : AbsBusinessCodeException(code, msg, throwable), IGatewayConnectException {

    companion object {

        fun userNetworkUnreachable(msg: String?) = GatewayConnectException(802001, msg)

        fun failedWhenQueue(msg: String?) = GatewayConnectException(802002, msg)

        fun regionNotFound(msg: String?) = GatewayConnectException(802003, msg)

        fun serverDataError(msg: String?) = GatewayConnectException(802004, msg)

        fun serverDataUnreachable(msg: String?) = GatewayConnectException(802005, msg)

        fun configDataUnreachable(msg: String?, e: Throwable? = null) =
            GatewayConnectException(802006, msg, e)

        fun configDataError(msg: String?) = GatewayConnectException(802007, msg)

        /**
         * The gateway's own code and message go only into the text; the exception code is always
         * 802008, e.g. code 5 and "busy" give "gw-code=5, gw-msg=busy".
         */
        fun gatewayRespondError(code: Int, msg: String?) =
            GatewayConnectException(802008, "gw-code=$code, gw-msg=$msg")

        fun degradeGateway(msg: String? = null) = GatewayConnectException(802009, msg)

        fun gatewayPushError(msg: String?) = GatewayConnectException(802012, msg)

        /**
         * The message is taken from the cause, so a null cause gives a null message.
         */
        fun unknown(e: Throwable?) = GatewayConnectException(802999, e?.message, e)

    }
}
