/*
 * Starts an upload of what has been stored.
 */
package com.dc.angry.plugin_log.api

fun interface ISendListener {
    fun send()
}
