/*
 * Keeps a persisted first-open flag that reads true by default until applyClientOpenFlag sets it
 * to false.
 */
package com.dc.angry.plugin_m_dc_refactor.utils

import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor
import com.dc.angry.utils.sp.PreferManager

class ClientOpenHelper {
    companion object {
        const val CLIENT_OPEN_KEY = "client_open"
    }

    fun isClientOpen(): Boolean = PreferManager.get(CLIENT_OPEN_KEY, true)

    /**
     * Returns info unchanged, so any report must read isClientOpen before this call for it to
     * carry true.
     */
    fun applyClientOpenFlag(info: IBigDataMonitor.ClientOpenInfo): IBigDataMonitor.ClientOpenInfo {
        if (isClientOpen()) {
            PreferManager.set(CLIENT_OPEN_KEY, false)
        }
        return info
    }

}
