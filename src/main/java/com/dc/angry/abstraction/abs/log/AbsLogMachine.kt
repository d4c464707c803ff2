/*
 * Base for log machines that read and delete per-day log files, hand dumping to a strategy, and
 * upload log text to the gateway. Files are named from the log type and day; they are read from
 * the log directory and deleted from the log or crash-log directory. send builds a JSON body of
 * device, app and SDK fields with the stack text GZIP-compressed and Base64-encoded. It waits five
 * seconds, posts the body to the sdkerr service path and returns the response payload. Services,
 * the compressor and package info are looked up on first use and cached in fields.
 */
package com.dc.angry.abstraction.abs.log

import android.content.pm.PackageInfo
import android.os.Build
import android.util.Base64
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.bean.log.AbsLogInfo
import com.dc.angry.api.bean.service.crash.CrashRespondData
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.log.ILogMachine
import com.dc.angry.api.interfaces.log.ILogMachineStrategy
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.AppUtils
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.time.SingleThread
import java.io.File
import java.util.Date

abstract class AbsLogMachine<T : AbsLogInfo> : ILogMachine<T> {
    /**
     * Filled by initStrategy on the first getStrategy call unless changeLogStrategy assigned it
     * earlier.
     */
    private lateinit var logStrategy: ILogMachineStrategy<T>;
    private var mGatewayService: IGatewayInnerService? = null;
    private var mBackendLogService: IBackendLogService? = null;

    private fun gatewayService(): IGatewayInnerService {
        if (mGatewayService == null) {
            mGatewayService = ServiceFinderProxy.findService(IGatewayInnerService::class.java);
        }

        // Throws if the lookup found nothing; the field stays null, so the next call looks up
        // again.
        return mGatewayService!!
    }

    override fun read(): MutableList<String> {
        return read(Date());
    }

    override fun getStrategy(): ILogMachineStrategy<T> {
        if (!this::logStrategy.isInitialized) {
            logStrategy = initStrategy();
        }

        return logStrategy;
    }

    override fun changeLogStrategy(strategy: ILogMachineStrategy<T>) {
        this.logStrategy = strategy;
    }


    override fun read(date: Date): MutableList<String> {
        // The name is logType, a hyphen and the day as yyyy_MM_dd, so every call for the same day
        // maps to one file; a missing file gives an empty list.
        val f = File(CachePathUtils.getLogDirPath(), getFileName(date.time))
        return if (f.exists()) {
            FileIOUtils.readFile2List(f)
        } else {
            mutableListOf()
        }
    }

    override fun write(data: String) {
        //do nothing
        //子类可以实现写入
    }

    override fun delete(): Boolean {
        return delete(Date());
    }

    private fun getBackendLogService(): IBackendLogService? {
        if (mBackendLogService == null) {
            mBackendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
        }

        return mBackendLogService;
    }

    override fun delete(date: Date): Boolean {
        val fileName = getFileName(date.time)
        // The log directory is checked first and the crash-log directory second; at most one file
        // is deleted, and false means neither existed or the delete failed.
        var xf = File(CachePathUtils.getLogDirPath(), fileName)
        if (!xf.exists()) {
            xf = File(CachePathUtils.getCrashLogDirPath(), fileName)
        }

        if (xf.exists()) {
            return xf.delete()
        }

        return false;
    }

    override fun deleteFile(file: File): Boolean {
        return file.delete()
    }

    override fun getFileName(date: Long): String? {
        return logType() + "-" + DateUtil.date(date, "yyyy_MM_dd");
    }

    abstract fun initStrategy(): ILogMachineStrategy<T>;

    override fun dump(data: T): ITask<Unit?> {
        return getStrategy().handle(data);
    }

    /**
     * Filled on the first send whose package lookup succeeds, then reused.
     */
    private var mPkgInfo: PackageInfo? = null

    override fun logFilesFromOtherPlace(): Array<File>? {
        return null;
    }

    private var compressHandler: ICompressHandler? = null;
    private fun compressData(data: String): String {
        // Base64.DEFAULT inserts line breaks into the encoded text.
        return String(Base64.encode(getCompressHandler().compress(data.toByteArray()), Base64.DEFAULT));
    }

    private fun getCompressHandler(): ICompressHandler {
        if (compressHandler == null) {
            // The compressor is found by path "net" and extra "GZIP"; if none exists the !! below
            // throws.
            compressHandler = ServiceFinderProxy.findService("net", ICompressHandler::class.java, "GZIP");
        }

        return compressHandler!!;
    }

    override fun limitUploadCount(): Long {
        // Long.MAX_VALUE means no upload limit by default.
        return Long.MAX_VALUE;
    }

    private val X_CRASH_PREFIX = "tombstone";

    override fun isXCrashFile(file: File): Boolean {
        // Matches the prefix anywhere in the name, not only at the start.
        return file.name.contains(X_CRASH_PREFIX);
    }

    override fun send(data: String, file: String): ITask<CrashRespondData?> {

        return Tasker.just {
            // The true argument keeps keys in insertion order in the serialized body.
            val body = JSONObject(true).apply {

                this["act_id"] = "1403"
                this["log_type"] = logType();
                this["device_id"] = DeviceUtil.getDeviceId();
                this["device_type"] = Build.MODEL;
                this["device_os"] = "Android";
                this["os_version_code"] = Build.VERSION.SDK_INT;
                this["os_version_name"] = Build.VERSION.RELEASE;
                this["stack_info"] = compressData(data);


                var pkgName: String? = null;

                // If the package lookup throws, the error is printed and the body is sent without
                // the app fields.
                try {
                    pkgName = Utils.getApp().packageName
                    if (mPkgInfo == null) {
                        mPkgInfo = AppUtils.getPackageInfo(pkgName);
                    }
                    this["app_pkg_name"] = pkgName;
                    this["app_version_code"] = mPkgInfo?.versionCode
                    this["app_version_name"] = mPkgInfo?.versionName
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The send time, file date and SDK version are written into the extArgs map,
                // overwriting any entries with the same keys.
                val ext = extArgs().apply {
                    this["send_time"] = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ")
                    this["file_date"] = file
                    this["sdk_version"] = "3.2.11-rc.40"
                }

                put("ext", ext)
            }

            IBaseGatewayService.GatewayRequestInfo().let {
                it.setBody(body.toJSONString())
                it.servicePath = "sdkerr"
                it;
            }
        }.hookMap { t, await ->
            // 延迟 5 秒后再上报
            SingleThread.asyncWait(5_000L) {
                await.onSuccess(t)
            }
        }.taskMap {
            // item2 of the gateway result is the converted CrashRespondData, which becomes the
            // task's value.
            val gatewayService = gatewayService()
            gatewayService.distributeWithConvert(it, CrashRespondData::class.java)
        }.map {
            it.item2
        }.toTask()
    }

    override fun send(file: String, vararg data: Any?): ITask<CrashRespondData?> {
        // Each vararg value becomes one array element, so send("f", "a", 1) uploads the text
        // ["a",1] with file date "f".
        val jsonArray = JSONArray()
        data.forEach(jsonArray::add)
        val jsonString = jsonArray.toJSONString()
        return send(jsonString, file);
    }
}
