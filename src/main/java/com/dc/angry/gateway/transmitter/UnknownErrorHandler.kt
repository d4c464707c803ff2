/*
 * Logs the data errors of a TCP client that belong to no pending request.
 */
package com.dc.angry.gateway.transmitter

import com.dc.angry.sdk_client.callback.IUnknownErrorHandler
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.log.Agl

class UnknownErrorHandler : IUnknownErrorHandler {
    override fun error(client: INClient, e: Throwable) {
        Agl.e("--tcp client %d unknown error: %s", client.hashCode(), ExHandleUtils.exMsg(e))
    }
}
