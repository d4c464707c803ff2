/*
 * Stores log entries of type T as JSON rows in a LogDatabase chosen by msgTag. Reads and writes
 * both start from the base abort check, then run their map steps through hookMapToThread with
 * ThreadHelper.instance. A read first cleans the table, then loads all remaining rows and returns
 * them with an action that logically deletes exactly those rows. The caller therefore deletes only
 * after it has handled them.
 */
package com.dc.angry.plugin_log.log.repository

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.db.ILogDao
import com.dc.angry.plugin_log.db.LogDatabase
import com.dc.angry.plugin_log.extension.hookMapToThread
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.log.Agl

internal class DatabaseLogRepository<T : Any> : BaseLogRepository<T> {

    private val entryClass: Class<T>

    private val database: LogDatabase

    /**
     * entryClass is the target type for parsing each row's JSON back into T.
     */
    constructor(msgTag: String, context: Context, cls: Class<T>) : super() {
        entryClass = cls
        database = LogDatabase.getInstance(context, msgTag)
    }

    override fun get(): ITask<Tuple2<List<T>, Action0?>?> {
        return Tasker.from(super.get())
            .hookMapToThread(ThreadHelper)
            .map {
                cleanLogs(it)
            }.map {
                loadEntries(it)
            }.toTask()
    }

    override fun put(data: T): ITask<Void?> {
        return Tasker.from(super.put(data))
            .hookMapToThread(ThreadHelper)
            .map {
                appendEntry(data, it)
            }.toTask()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun cleanLogs(given: Tuple2<*, *>?): Int? {
        return database.eventLogDao.clean()
    }

    /**
     * Returns null both when the table is empty and when any row fails to parse, so one bad row
     * drops the whole batch for this read.
     */
    private fun loadEntries(integer: Int?): Tuple2<List<T>, Action0?>? {
        Agl.d("The number of event log deletions is: $integer")
        val elements = database.eventLogDao.elements
        try {
            return if (0 != elements.size) {
                val entries: MutableList<T> = ArrayList(elements.size)
                for (i in elements.indices) {
                    entries.add(JSON.parseObject(elements[i].content, entryClass))
                }
                // The action captures the array read here, so rows inserted after this read are
                // not deleted by it.
                Tuple2(entries, Action0 { deleteElements(elements) })
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun deleteElements(elements: Array<ILogDao.Element>) {
        try {
            val idList: MutableList<Long> = ArrayList(elements.size)
            for (element in elements) {
                idList.add(element.id)
            }
            database.eventLogDao.deleteElementsLogical(idList)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun appendEntry(entry: T, given: Void?): Void? {
        // Lock is shared by all instances of this class
        synchronized(DatabaseLogRepository::class.java) {
            // Circular reference detection is off, so repeated objects are written out in full.
            // Each row is stamped with its insert time.
            val entryJson = JSON.toJSONString(entry, SerializerFeature.DisableCircularReferenceDetect)
            database.eventLogDao.insert(ILogDao.Element(entryJson, System.currentTimeMillis()))
        }
        return null
    }
}
