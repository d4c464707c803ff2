/*
 * The pending outcome of an executor's connect; the bound callback hears it.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.callback.IFutureConnectCallback

interface IConnectFuture {
    fun bind(callback: IFutureConnectCallback)
}
