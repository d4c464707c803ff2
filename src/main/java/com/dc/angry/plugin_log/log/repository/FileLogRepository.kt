/*
 * Caches log entries of type T as JSON lines in files under the "Log" cache directory, named after
 * msgTag and written through the native TaiHangLog logger. put serializes an entry and appends it
 * to the day's file, rotating that file to a ".cache" name once it would exceed 2 MB and then
 * pruning rotated files past five. get first deletes files older than thirty days, then parses the
 * most recently modified tag file and returns its entries with an action that deletes that file.
 * Both paths start with the base abort check and run their steps through hookMapToThread with
 * ThreadHelper.instance.
 */
package com.dc.angry.plugin_log.log.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.extension.hookMapToThread
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.log.Agl
import com.dc.ee.mtaihang.TaiHangLog
import java.io.File
import java.io.FilenameFilter
import java.util.Date

internal class FileLogRepository<T : Any> : BaseLogRepository<T> {

    private val tag: String

    private val entryClass: Class<T>

    private val logger: TaiHangLog

    constructor(msgTag: String, cls: Class<T>) {
        logger = TaiHangLog.getInstance()
        tag = msgTag
        entryClass = cls
    }

    override fun get(): ITask<Tuple2<List<T>, Action0?>?> {
        return Tasker.from(super.get()).hookMapToThread(
            ThreadHelper
        ).map {
            deleteExpiredFiles(
                it
            )
        }.map {
            readCachedEntries(
                it
            )
        }.toTask()
    }

    override fun put(data: T): ITask<Void?> {
        return Tasker.from(super.put(data))
            .hookMapToThread(ThreadHelper).map {
            writeEntry(
                data,
                it
            )
        }.toTask()
    }

    /**
     * Matches every file whose name starts with the tag, rotated or not, and deletes those last
     * modified more than expiryMillis ago.
     */
    private fun deleteExpiredFiles(given: Tuple2<*, *>?) {
        val files: Array<File>? = File(CachePathUtils.getCacheDirPath("Log", true)).listFiles(
            FilenameFilter { dir: File?, name: String -> name.startsWith(this.tag) }
        )
        if (files != null) {
            for (file in files) {
                if (System.currentTimeMillis() - file.lastModified() > expiryMillis) {
                    val deleted: Boolean = deleteFile(file)
                    Agl.d("Results of deleting file \"" + file.name + "\" : " + deleted)
                }
            }
        }
    }

    /**
     * Only the single newest tag file is read per call; older files remain until they expire or
     * are pruned.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun readCachedEntries(given: Unit?): Tuple2<List<T>, Action0?>? {
        val files: Array<File>? = File(CachePathUtils.getCacheDirPath("Log", true)).listFiles(
            FilenameFilter { dir: File?, name: String -> name.startsWith(this.tag) }
        )

        if (null == files || files.size == 0) {
            return null
        }

        var targetFile: File
        if (files.size == 1) {
            targetFile = files[0]
        } else {
            targetFile = files[0]
            var lastModifyTime: Long = targetFile.lastModified()
            for (index in 1 until files.size) {
                val tmpFile = files[index]
                val tmpFileLastModifyTime: Long = tmpFile.lastModified()
                if (lastModifyTime < tmpFileLastModifyTime) {
                    targetFile = tmpFile
                    lastModifyTime = tmpFileLastModifyTime
                }
            }
        }

        if (!targetFile.exists() || targetFile.isDirectory) {
            return null
        }

        if (!targetFile.name.endsWith(fileSuffix)) {
            synchronized(this) {
                if (logger.isInitNativeLibOk()) {
                    logger.flush()
                }
                val rotatedFile = File(targetFile.parentFile, toRotatedName(targetFile.name))
                if (targetFile.renameTo(rotatedFile)) {
                    targetFile = rotatedFile
                }
            }
        }

        try {
            var isLargeFile = false
            var endChunkIndex = Int.MAX_VALUE
            // A file above 1.5 × maxFileSize (3 MB) is treated as large, and only up to chunk
            // index 100 is read. If the non-empty lines read still add up to more than 2 MB, the
            // file is deleted and no entries are returned.
            if (targetFile.length() > maxFileSize * 1.5) {
                isLargeFile = true
                endChunkIndex = 100
            }
            val lines = FileIOUtils.readFile2List(targetFile, 0, endChunkIndex)
            if (isLargeFile) {
                var totalSize = 0
                for (item in lines) {
                    if (!TextUtils.isEmpty(item)) {
                        totalSize += item.toByteArray().size
                    }
                }
                if (totalSize > maxFileSize) {
                    deleteFile(targetFile)
                    return null
                }
            }
            val entries: MutableList<T> = ArrayList()
            // An unparseable line throws, the catch below swallows it, and the read yields null
            // while the file is kept.
            for (line in lines) {
                entries.add(JSON.parseObject(line, entryClass))
            }
            val logFile = targetFile
            return Tuple2(
                entries,
                Action0 {
                    deleteFile(
                        logFile
                    )
                }
            )
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * Returns false for null, missing or directory paths, and also when deletion throws.
     */
    fun deleteFile(file: File?): Boolean {
        if (null == file || !file.exists() || file.isDirectory) {
            return false
        }
        try {
            return file.delete()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Locks on this instance, so concurrent puts on one repository cannot interleave rotation and
     * writing.
     */
    @Synchronized
    private fun writeEntry(entry: T, given: Void?): Void? {
        val entryJson: String = JSON.toJSONString(entry)
        // The native logger is initialised lazily on the first write, with the Log directory, the
        // log cache root and a 256 KiB buffer.
        if (!logger.isInitNativeLibOk() && 0 != logger.init(
                CachePathUtils.getCacheDirPath("Log", true),
                CachePathUtils.getCacheDirPath(CachePathUtils.DC_LOG_CACHE_ROOT, true),
                MAX_FILE_BUFFER
            )
        ) {
            // 初始化失败  不再写入
            return null
        }
        // There is one active file per tag and day: tag "evt" gives "evt-" followed by the date in
        // yyyy_MM_dd form.
        val rawFileName = String.format("%s-%s", tag, DateUtil.date(Date(), "yyyy_MM_dd"))
        val logFile: File = File(
            CachePathUtils.getCacheDirPath("Log", true),
            rawFileName
        )
        if (logFile.exists()) {

            val logFileParent = logFile.parentFile
            // 文件大于限制时  需要先flush将buffer中的数据写入到文件中，再重命名
            if (logFile.length() + entryJson.toByteArray().size > maxFileSize) {
                // Example: a 2,097,000-byte file plus a 200-byte entry gives 2,097,200 >
                // 2,097,152, so the file is rotated before this entry is written.
                logger.flush()
                val targetFileName = toRotatedName(logFile.name)
                // The renamed file gets the .cache suffix that pruneOldFiles filters on.
                logFile.renameTo(File(logFileParent, targetFileName))
                // 检查旧的文件是否超过上限
                if (logFileParent != null && logFileParent.exists()) {
                    pruneOldFiles(tag, logFileParent)
                }
            }
        }
        val line = String.format("%s\n", entryJson)
        logger.write(tag, line)
        return null
    }

    /**
     * Only the tag's rotated .cache files count, and nothing happens while there are fewer than
     * maxFileCount of them.
     */
    fun pruneOldFiles(msgTag: String, logFileParent: File) {
        val files = logFileParent.listFiles { _: File?, name: String ->
            name.startsWith(msgTag) && name.endsWith(
                fileSuffix
            )
        }
        if (files == null || files.size < maxFileCount) {
            return
        }

        val sourceSize = files.size

        val temp = mutableListOf<File>()
        // temp is kept in ascending lastModified order. Each later file is inserted before the
        // first entry it is older than, or appended if it is older than none of them. The newest
        // entry is dropped once temp exceeds sourceSize - maxFileCount, and every file left in
        // temp is deleted.
        files.forEach {
            // 排序+ 限制最多保留5个文件
            if (temp.size == 0) {
                temp.add(it)
                if (temp.size > sourceSize - maxFileCount) {
                    temp.removeAt(temp.size - 1)
                }
            } else {
                var theNewFileIndex = temp.size
                for (i in temp.indices.reversed()) {
                    if (it.lastModified() < temp[i].lastModified()) {
                        theNewFileIndex = i
                    }
                }
                if (theNewFileIndex >= 0) {
                    temp.add(theNewFileIndex, it)
                    if (temp.size > sourceSize - maxFileCount) {
                        temp.removeAt(temp.size - 1)
                    }
                }
            }
        }

        /**
         * 过早的文件直接删除
         */
        temp.forEach {
            deleteFile(it)
        }
    }

    companion object {

        /**
         * Buffer size passed to the native logger's init: 256 KiB.
         */
        private const val MAX_FILE_BUFFER = 256 * 1024L

        const val expiryMillis = 30 * 24 * 60 * 60 * 1000L // Thirty days in milliseconds

        const val maxFileSize = 2 * 1024 * 1024L // 2 MB

        /**
         * Marks rotated files; the active daily file has no suffix, so pruneOldFiles never counts
         * it.
         */
        const val fileSuffix = ".cache"

        const val maxFileCount = 5 // 最多有5个日志文件，超过数量自动删除老的文件
    }

    /**
     * A name already ending in .cache is returned unchanged; otherwise a random device id and the
     * suffix are appended, so "name" becomes "name-<id>.cache".
     */
    fun toRotatedName(rawFileName: String): String {
        if (rawFileName.endsWith(fileSuffix)) {
            return rawFileName
        }
        return String.format("%s-%s%s", rawFileName, DeviceUtil.getRandomId(), fileSuffix)
    }
}
