/*
 * Reports process launch events under the "android_launch" category, only from the main process.
 * launchTimeMillis is captured when this object is first initialized, and later durations are
 * measured from it. isMainProcess compares the package name with the process name, which is
 * resolved once and cached in processName. Events are serialized to JSON and sent on a background
 * thread.
 */
package com.dc.angry.abstraction.impl.log.operator

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.utils.common.UIHandler

/**
 * 进程生命周期
 *
 */
object LaunchEventDelegate {
    data class LaunchLogInfo(
            var timeMillis: Long, // 时间戳
            var duration: Long    // 用时
    )

    /**
     * 当前进程名称
     */
    var processName: String? = null

    /**
     * 应用启动时间点
     */
    private val launchTimeMillis = System.currentTimeMillis()

    /**
     * 获取当前进程名，依次尝试系统接口、反射 ActivityThread、遍历运行中的进程
     *
     * @param context 上下文
     * @return 当前进程名，获取失败时为空字符串
     */
    private fun getCurrentProcessName(context: Context): String {
        // The lookup runs only while no name is cached, so later calls reuse the result.
        if (TextUtils.isEmpty(processName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This system API exists only on API 28 and above.
                processName = Application.getProcessName()
            }
            if (TextUtils.isEmpty(processName)) {
                try {
                    // Falls back to reflection. Any exception falls through to the running-process
                    // scan.
                    val invoke = Class.forName("android.app.ActivityThread")
                            .getMethod("currentProcessName").invoke(null)
                    if (invoke is String) {
                        processName = invoke
                    }
                    if (!TextUtils.isEmpty(processName)) {
                        return processName!!
                    }
                } catch (ignore: Exception) {
                }

                try {
                    // As a last resort, this finds the entry in the running app processes whose
                    // pid matches this process.
                    val pid = android.os.Process.myPid()
                    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val runningProcesses = manager.runningAppProcesses
                    runningProcesses?.forEach {
                        if (it.pid == pid) {
                            val name = it.processName
                            if (name != null) {
                                processName = name
                                return name
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
                // An empty result is not cached, so the next call tries again, and isMainProcess
                // returns false meanwhile.
                return ""
            }
        }
        return processName!!
    }

    private fun logEvent(actionId: String, launchLog: LaunchLogInfo) {
        UIHandler.runOnSubThread {
            AKLogger.event("android_launch", actionId, JSONObject.parseObject(JSON.toJSONString(launchLog)))
        }
    }


    /**
     * 判断是否为主进程
     *
     * @return 是否为主进程
     */
    fun isMainProcess(context: Context): Boolean {
        // By default, Android names the main process after the package, so only that process
        // matches.
        return context.packageName == getCurrentProcessName(context)
    }

    /**
     * 记录应用启动时机
     */
    fun recordAppLaunch(context: Context) {
        if (isMainProcess(context)) {
            // Duration is 0 because this event is the reference point for later durations.
            logEvent("launch_3000", LaunchLogInfo(launchTimeMillis, 0))
        }
    }

    /**
     * 应用可见
     */
    fun recordAppVisible(context: Context) {
        if (isMainProcess(context)) {
            // Duration is the time since the object was initialized, e.g. launch at 1000 and
            // visible at 1800 gives 800.
            logEvent("launch_3001", LaunchLogInfo(System.currentTimeMillis(), System.currentTimeMillis() - launchTimeMillis))
        }
    }
}
