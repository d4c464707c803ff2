/*
 * Receives data errors of a client that belong to no pending request.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.client.INClient

interface IUnknownErrorHandler {
    fun error(client: INClient, e: Throwable)
}
