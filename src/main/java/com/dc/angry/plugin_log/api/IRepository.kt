/*
 * Where a logger keeps its entries until they are uploaded: put stores one entry, and get reads a
 * batch together with the action that removes exactly that batch (null batch when there is none).
 */
package com.dc.angry.plugin_log.api

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask

interface IRepository<T> {
    fun get(): ITask<Tuple2<List<T>, Action0?>?>

    fun put(data: T): ITask<Void?>
}
