/*
 * Assembles the client-open report as an asynchronous task. buildTask reads the time, screen size,
 * memory, GL version, client version and open count immediately. It then waits for three IDs from
 * the device service. buildClientOpenInfo merges those IDs with values read at that point and
 * serializes Build fields into a JSON string. The ID wait shares one AtomicReference tuple between
 * three callbacks and a timer, and any of them may call notifyResult on the manager. Service
 * handles are looked up lazily and cached on the builder instance.
 */
package com.dc.angry.plugin_m_dc_refactor.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.PackageManager
import android.os.Build
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAdjustMonitor
import com.dc.angry.api.service.external.IAppsFlyer
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.external.ISolarEngineMonitorService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.ISolarEngineMonitorInnerService
import com.dc.angry.base.arch.manager.DefaultAwaitManager
import com.dc.angry.base.arch.tuple.Tuple3
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.SPUtils
import com.dc.angry.utils.common.TelephonyHelper
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.SingleThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

/**
 * The helper's flag is only read here, when the report is built; clearing it is left to
 * ClientOpenHelper.applyClientOpenFlag.
 */
class ClientOpenInfoBuilder(
    private val clientOpenHelper: ClientOpenHelper
) {
    /**
     * Each cached handle starts null and is set by its getter; a lookup that returns null leaves
     * the field null, so ServiceFinderProxy is asked again on the next call.
     */
    private var androidService: IAndroidService? = null
    private var deviceService: IDeviceService? = null
    private var packageService: IPackageService? = null
    private var appsFlyer: IAppsFlyer? = null
    private var solarEngineInnerService: ISolarEngineMonitorInnerService? = null
    private var solarEngineService: ISolarEngineMonitorService? = null
    private var adjustMonitor: IAdjustMonitor? = null

    fun getAdjustMonitor(): IAdjustMonitor? {
        if (adjustMonitor == null) {
            adjustMonitor = ServiceFinderProxy.findService(IAdjustMonitor::class.java)
        }
        return adjustMonitor
    }

    /**
     * Dereferenced with !! in buildTask and buildClientOpenInfo, so an IAndroidService must be
     * registered or a NullPointerException follows.
     */
    fun getAndroidService(): IAndroidService? {
        if (androidService == null) {
            androidService = ServiceFinderProxy.findService(IAndroidService::class.java)
        }
        return androidService
    }

    /**
     * Optional: afId is read with ?. and becomes null in the report when no IAppsFlyer is found.
     */
    fun getAppsFlyer(): IAppsFlyer? {
        if (appsFlyer == null) {
            appsFlyer = ServiceFinderProxy.findService(IAppsFlyer::class.java)
        }
        return appsFlyer
    }

    /**
     * Required: a missing IDeviceService makes buildTask throw at the client-version read, since
     * only NameNotFoundException is caught there.
     */
    fun getDeviceService(): IDeviceService? {
        if (deviceService == null) {
            deviceService = ServiceFinderProxy.findService(IDeviceService::class.java)
        }
        return deviceService
    }

    /**
     * appKey is read through !!, so an IPackageService must also be registered.
     */
    fun getPackageService(): IPackageService? {
        if (packageService == null) {
            packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }
        return packageService
    }

    /**
     * The solar engine ID, channel ID and adjust ID are optional and become null in the reserve
     * JSON when their service is absent.
     */
    fun getSolarEngineInnerService(): ISolarEngineMonitorInnerService? {
        if (solarEngineInnerService == null) {
            solarEngineInnerService = ServiceFinderProxy.findService(ISolarEngineMonitorInnerService::class.java)
        }
        return solarEngineInnerService
    }

    fun getSolarEngineService(): ISolarEngineMonitorService? {
        if (solarEngineService == null) {
            solarEngineService = ServiceFinderProxy.findService(ISolarEngineMonitorService::class.java)
        }
        return solarEngineService
    }

    /**
     * Values read here are fixed when buildTask runs, so dateStr and timestamp mark the start of
     * the build, not the arrival of the IDs. The timezone, IP address and open flag are read
     * later, in buildClientOpenInfo.
     */
    fun buildTask(): ITask<IBigDataMonitor.ClientOpenInfo> {
        Agl.i("Sensitive information ClientOpenInfoBuilder build() 开始获取clientopen信息")

        val dateStr: String = DateUtil.getISO8601Timestamp(Date())
        val timestamp: Long = System.currentTimeMillis()
        // These stay 0 and empty when no ActivityManager is returned. gl also stays empty if
        // reading the GL version throws.
        var totalMemory = 0L
        var availableMemory = 0L
        var gl = ""
        var clientVersion:String? = null
        val activity: Activity = getAndroidService()!!.getActivity()
        val telephonyHelper: TelephonyHelper =
            TelephonyHelper(activity)
        // Raw width and height as currently reported; buildClientOpenInfo later orders them by
        // size.
        val virtualScreenWidth: Int = ScreenUtils.getScreenWidth()
        val virtualScreenHeight: Int = ScreenUtils.getScreenHeight()
        val am: ActivityManager? =
            getAndroidService()!!.getActivity()
                .getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager?
        if (am != null) {
            val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)
            totalMemory = memoryInfo.totalMem
            availableMemory = memoryInfo.totalMem - memoryInfo.availMem
            try {
                val oglVersion = am.deviceConfigurationInfo.reqGlEsVersion
                // Splits reqGlEsVersion into its upper and lower 16 bits joined by a dot; for
                // example, 0x00030002 gives "3.2".
                gl = String.format(
                    Locale.US,
                    "%d.%d",
                    (0xffff0000.toInt() and oglVersion) shr 16,
                    oglVersion and 0x0000ffff
                )
            } catch (ignored: Exception) {
            }
        }
        // Only NameNotFoundException is caught, which leaves clientVersion null. Any other failure
        // propagates out of buildTask.
        try {
            clientVersion = getDeviceService()!!.getClientVersion()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Defaults to 1 when nothing is stored and becomes -1 if the preference read throws.
        val openTimes = try {
            SPUtils.getInstance().getInt("open_times", 1)
        }catch (t:Throwable){
            -1
        }

        // The hooked step completes only when awaitDeviceIds hands a tuple to its manager, and
        // that tuple is the it passed to buildClientOpenInfo.
        return Tasker.empty<Unit>()
            .hookMap(this::awaitDeviceIds)
            .map {
                buildClientOpenInfo(
                    telephonyHelper,
                    dateStr,
                    timestamp,
                    clientVersion,
                    virtualScreenWidth,
                    virtualScreenHeight,
                    availableMemory,
                    totalMemory,
                    gl,
                    openTimes,
                    it
                )
            }
            .toTask()
    }

    /**
     * Runs once the IDs are in. param holds the AAID, the OAID and the getAfPreInstalled value in
     * that order, and any of them may be null if the timer fired first.
     */
    private fun buildClientOpenInfo(
        telephonyHelper: TelephonyHelper,
        dateStr: String,
        timestamp: Long,
        clientVersion: String?,
        virtualScreenWidth: Int,
        virtualScreenHeight: Int,
        availableMemory: Long,
        totalMemory: Long,
        gl: String,
        openTimes: Int,
        param: Tuple3<String?, String?, String?>
    ): IBigDataMonitor.ClientOpenInfo {
        // ua stays null if reading the system property throws.
        var ua:String? = null
        try {
            ua = System.getProperty("http.agent")
        }catch (e:Throwable){
        }
        // Arguments are positional, so their order must match the ClientOpenInfo constructor.
        // Screen sides are sent smaller first, so 1080x2400 and 2400x1080 both report 1080 and
        // 2400. Storage is sent as the internal total and as total minus available.
        return IBigDataMonitor.ClientOpenInfo(
            ua,
            getDeviceService()!!.getIpAddress(),
            DeviceUtil.getUUID(),
            getAppsFlyer()?.afId,
            getAndroidService()!!.getPackageName(),
            getDeviceService()!!.getDcDeviceId(),
            getDeviceService()!!.getVirtualRetailId(),
            getDeviceService()!!.getNetworkType(),
            getDeviceService()!!.getDeviceOs(),
            getDeviceService()!!.getDeviceLanguage(),
            getDeviceService()!!.getDeviceType(),
            getDeviceService()!!.getOsVersion(),
            DeviceUtil.getDeviceIdType(),
            DeviceUtil.getAndroidID(),
            DeviceUtil.getModel(),
            "3.2.11-rc.40",
            getPackageService()!!.appKey,
            telephonyHelper.getOperatorCode(),
            dateStr,
            timestamp,
            SimpleDateFormat("ZZZZ", Locale.getDefault()).format(System.currentTimeMillis()),
            clientVersion,
            getDeviceService()!!.isEmulator(),
            if (DeviceUtils.isDeviceRooted()) 1 else 0,
            min(virtualScreenWidth, virtualScreenHeight),
            max(virtualScreenWidth, virtualScreenHeight),
            availableMemory,
            totalMemory,
            SDCardUtils.getInternalTotalSize(),
            SDCardUtils.getInternalTotalSize() - SDCardUtils.getInternalAvailableSize(),
            clientOpenHelper.isClientOpen(),
            param.item1,  // AAID
            param.item2,  // OAID
            param.item3,
            JSON.toJSONString(
                IBigDataMonitor.AndroidReserveInfo(
                    Build.PRODUCT, Build.SUPPORTED_ABIS, Build.DEVICE, Build.BRAND,
                    Build.BOARD, Build.MANUFACTURER, Build.USER, Build.HARDWARE,
                    Build.HOST, Build.VERSION.SDK_INT, Build.BOOTLOADER,
                    Build.getRadioVersion(), DeviceUtil.getDeviceId(),
                    gl, getSolarEngineInnerService()?.solarEngineId,
                    getSolarEngineService()?.channelId,
                    getAdjustMonitor()?.getAdjustId(),
                    openTimes,getDeviceService()!!.isAndroidOnPC()
                )
            ),
            DeviceUtil.getEngineInfo("engineType"),
            DeviceUtil.getEngineInfo("engineVersion")
        )
    }

    /**
     * Registers the incoming await, then starts a timer alongside three ID requests. Both the
     * timer and a callback that completes the tuple call notifyResult.
     */
    private fun awaitDeviceIds(unit: Unit, await: IAwait<Tuple3<String?, String?, String?>>) {
        val manager: DefaultAwaitManager<Tuple3<String?, String?, String?>> =
            DefaultAwaitManager()
        // The await is pushed before the timer or any callback exists, so withSuccess never runs
        // before it is registered.
        manager.push(await)
        // Starts as all nulls so the timer can report whatever has arrived, even nothing.
        val container = AtomicReference<Tuple3<String?, String?, String?>>(
            Tuple3<String?, String?, String?>(null, null, null)
        )
        // Scheduled before the ID requests, so a result is still delivered after the 1000L wait if
        // a callback never fires.
        SingleThread.asyncWait(1000L) {
            notifyResult(
                manager,
                container
            )
        }
        // Each callback writes only its own slot. Request order does not matter, because
        // completion depends only on the other two slots being non-null.
        getDeviceService()!!.getAaid {setAaid(container, manager, it) }
        getDeviceService()!!.getOaid { setOaid(container, manager, it) }
        getDeviceService()!!.getAfPreInstalled { setAfPreInstalled(container, manager, it) }
    }

    companion object {
        private fun notifyResult(
            manager: DefaultAwaitManager<Tuple3<String?, String?, String?>>,
            container: AtomicReference<Tuple3<String?, String?, String?>>
        ) {
            // Delivers the tuple as it stands, nulls included.
            manager.withSuccess(container.get())
        }

        private fun setAaid(
            container: AtomicReference<Tuple3<String?, String?, String?>>,
            manager: DefaultAwaitManager<Tuple3<String?, String?, String?>>,
            s: String?
        ) {
            // Rebuilds the tuple with s in the first slot and keeps the other two. It notifies
            // when both other slots are non-null, even if s is null; for example, (null, "x", "y")
            // with s null stays (null, "x", "y") and notifies.
            container.set(Tuple3(s, container.get().item2, container.get().item3))
            if (container.get().item2 != null && container.get().item3 != null) {
                notifyResult(
                    manager,
                    container
                )
            }
        }

        private fun setOaid(
            container: AtomicReference<Tuple3<String?, String?, String?>>,
            manager: DefaultAwaitManager<Tuple3<String?, String?, String?>>,
            s: String?
        ) {
            // Same merge for the OAID slot; it notifies once the AAID and pre-install slots are
            // both non-null.
            container.set(Tuple3(container.get().item1, s, container.get().item3))
            if (container.get().item1 != null && container.get().item3 != null) {
                notifyResult(
                    manager,
                    container
                )
            }
        }

        private fun setAfPreInstalled(
            container: AtomicReference<Tuple3<String?, String?, String?>>,
            manager: DefaultAwaitManager<Tuple3<String?, String?, String?>>,
            s: String?
        ) {
            // Same merge for the third slot; it notifies once the AAID and OAID slots are both
            // non-null.
            container.set(Tuple3(container.get().item1, container.get().item2, s))
            if (container.get().item1 != null && container.get().item2 != null) {
                notifyResult(
                    manager,
                    container
                )
            }
        }
    }


}
