/*
 * Uploads a batch of entries under a log name; the task answers whether the batch went out.
 * immediately sends it without waiting for the network to be reported connected.
 */
package com.dc.angry.plugin_log.api

import com.dc.angry.base.task.ITask

interface IUploader<T> {
    fun upload(logName: String, list: List<T>): ITask<Boolean>

    fun upload(logName: String, list: List<T>, immediately: Boolean): ITask<Boolean>
}
