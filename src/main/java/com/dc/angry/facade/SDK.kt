/*
 * Acts as a per-process facade that boots a service framework and then forwards application and
 * activity lifecycle callbacks into it. init must run first: it installs a DispatcherServiceImpl
 * as the service dispatcher, runs its onLoad and onServiceStart phases, creates extra classes
 * named in an asset, and caches the IAndroidService. Every later callback checks that cached
 * service and does nothing while it is null, so calls made before init, or after an init that
 * threw, are dropped. Init steps are timed through shared timestamp fields, measured from the
 * first logged step.
 */
package com.dc.angry.facade

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.exception.CrashLogAdditive
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.abstraction.impl.log.operator.InitEventDelegate
import com.dc.angry.abstraction.impl.log.operator.LaunchEventDelegate
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.arch.tuple.Tuple3
import com.dc.angry.dispatcher.DispatcherServiceImpl
import com.dc.angry.plugin_libs_ksc.KSecureValidation
import com.dc.angry.utils.common.BarUtils
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.ProcessUtils
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SDK {
    private var _deviceInnerService: IDeviceInnerService? = null
    /**
     * Looks the service up on first use and caches it; the !! throws if the finder returns null.
     */
    private fun getDeviceInnerService(): IDeviceInnerService {
        if (_deviceInnerService == null) {
            _deviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
        }
        return _deviceInnerService!!
    }

    private var _notifyService: INotifyService? = null
    private fun getNotifyService(): INotifyService {
        if (_notifyService == null) {
            _notifyService = ServiceFinderProxy.findService(INotifyService::class.java)
        }
        return _notifyService!!
    }

    private var androidService: IAndroidService? = null

    /**
     * Delegates straight to the finder with no caching, so each call does a fresh lookup by class
     * and extra string.
     */
    fun <T> getService(type: Class<T>, extra: String): T {
        return ServiceFinderProxy.findService(type, extra)
    }

    /**
     * Zero means no init step has been logged yet; the first logInit or logInitEdge call stores
     * the baseline and later calls report elapsed time against it.
     */
    private var init_timestamp_record: Long = 0L
    /**
     * Reads one class name per line from the asset and creates each one; a class that fails is
     * logged and skipped so the rest still load, while an unreadable asset ends the step with one
     * log line. A trailing newline yields an empty name, which fails to load and is only logged.
     */
    private fun loadUserModules(context: Context) {
        try {
            //读取asset中存储的配置文件
            val content = DeviceUtil.readAssets(context, "services/IThirdSdkService")
            if (!TextUtils.isEmpty(content)) {
                val classes = content.split("\n")
                for (clazz in classes) {
                    try {
                        //使用类加载器加载类
                        val classLoader = SDK::class.java.classLoader
                        if (null != classLoader) {
                            val obj = classLoader.loadClass(clazz)
                            // The created object is not kept, so whatever it sets up has to happen
                            // in its no-arg constructor.
                            obj?.newInstance()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AKLogger.error("userModule=> create class $clazz failed, error: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AKLogger.error("userModule=> read content error: ${e.message}")
        }
    }

    companion object {
        /**
         * Keyed by process id, so each process of the app gets its own SDK object.
         */
        private val sdkInstanceMap = SparseArray<SDK>()

        val instance: SDK
            get() {
                // A miss for the current pid creates and stores a new instance under the class
                // lock.
                var sdk: SDK? = sdkInstanceMap.get(Process.myPid())
                if (null == sdk) {
                    synchronized(SDK::class.java) {
                        sdk = SDK()
                        sdkInstanceMap.put(Process.myPid(), sdk)
                    }
                }
                return sdk!!
            }
    }

    private var last_step_tag = ""
    private var last_step_timestamp_record: Long = 0

    /**
     * Example: a first call at 1000 ms stores 1000 and prints only the timestamp; a later call at
     * 1250 ms prints total 250ms. The step fields always end up holding the latest name and time.
     */
    private fun logInit(name: String) {
        val current = init_timestamp_record
        val now = System.currentTimeMillis()
        if (current == 0L) {
            init_timestamp_record = now
            last_step_timestamp_record = System.currentTimeMillis()
            last_step_tag = name
            AKLogger.info("SDK INIT >> $name ... timestamp: $init_timestamp_record ... ")
        } else {
            AKLogger.info("SDK INIT >> $name ... timestamp: ${System.currentTimeMillis()} ... total: ${now - current}ms ... ")
        }
        last_step_timestamp_record = System.currentTimeMillis()
        last_step_tag = name
    }

    /**
     * Same arithmetic as logInit; init calls it with "START" and onCreate with "END", bracketing
     * the timed run.
     */
    private fun logInitEdge(name: String) {
        var current: Long = init_timestamp_record
        var now: Long = System.currentTimeMillis()
        if (current == 0L) {
            init_timestamp_record = now
            last_step_timestamp_record = System.currentTimeMillis()
            last_step_tag = name
            AKLogger.info("SDK INIT >> $name ... timestamp: $init_timestamp_record ... ")
        } else {
            AKLogger.info("SDK INIT >> $name ... timestamp: ${System.currentTimeMillis()} ... total: ${now - current}ms ... ")
        }
        last_step_timestamp_record = System.currentTimeMillis()
        last_step_tag = name
    }


    /**
     * Set only at the very end of init, so an init that throws partway leaves it false and a later
     * call runs all steps again.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Builds a tag from language and country, e.g. "en" and "US" give "en-US", while an empty
     * country leaves just "en"; the tag, country and language go to three preference keys.
     */
    private fun setSystemLocal() {
        val locale: Locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                // From API 24 the first entry of the default locale list is used, otherwise the
                // JVM default locale.
                LocaleList.getDefault().get(0)
            else Locale.getDefault()

        var country = locale.language
        val countryCode = locale.country
        if (!TextUtils.isEmpty(countryCode)) {
            country = "$country-$countryCode"
        }
        PreferManager.set("dc_system_local", country)
        PreferManager.set("dc_system_country", locale.country)
        PreferManager.set("dc_system_lan", locale.language)
        Agl.d("dc_system_local: $country")
        Agl.d("dc_system_country: ${locale.country}")
        Agl.d("dc_system_lan: ${locale.language}")
    }


    fun init(context: Application) {
        if (isInitialized.get()) {
            return
        }

        // Utils gets the application before any other step; onApplicationCreate and onTrimMemory
        // later read it back through Utils.getApp.
        Utils.init(context)
        KSecureValidation.GET().init(context)
        LaunchEventDelegate.recordAppLaunch(context)

        // A random id tags the init-start event for this run.
        val processID = DeviceUtil.getRandomId()
        InitEventDelegate.logInitStart(processID)

        AKLogger.info("SDKInitOptimize SDK init start.")

        ProcessUtils.compatWebView()

        Log.d("SDK-B-Z-S: ", "CURRENT PROCESS: ${context.packageName}")

        logInitEdge("START")

        //初始化分发器
        val dispatcher = DispatcherServiceImpl()
        // Installed before onLoad and before the IAndroidService lookup below, so both run against
        // this dispatcher.
        ServiceFinderProxy.setupServiceDispatcher(dispatcher)

        logInit("ON-LOAD SERVICES START")

        //调用onLoad
        dispatcher.onLoad(context)
        logInit("ON-LOAD SERVICES END")


        //初始化监听
        androidService = ServiceFinderProxy.findService(IAndroidService::class.java)!!

        logInit("ON-START SERVICES START")
        //调用onStart
        dispatcher.onServiceStart()
        // Listed user classes are created only after all services have started.
        loadUserModules(context)
        logInit("ON-START SERVICES END")
        CrashLogAdditive.getInstance().inject()

        AKLogger.info("SDKInitOptimize SDK init end.")

        InitEventDelegate.logInitBaseEnd()

        // Reached only when every step above has succeeded.
        isInitialized.set(true)
    }

    /**
     * Refreshes the stored locale before dispatching, then clears _rel_text on KSecureValidation
     * once listeners have run.
     */
    fun onApplicationCreate() {
        if (androidService == null) {
            return
        }

        setSystemLocal()
        AKLogger.info("SDKInitOptimize ${Utils.getApp().javaClass.name}.onApplicationCreate")
        androidService!!.lifeCycleDispatcher.onApplicationCreate.dispatch()
        KSecureValidation.GET()._rel_text = null
    }


    /**
     * The locale is refreshed even before init, because that step does not depend on the service.
     */
    fun onApplicationConfigurationChanged(newConfig: Configuration) {
        setSystemLocal()

        androidService?.let {
            it.lifeCycleDispatcher.onApplicationConfigurationChanged.dispatch(newConfig)
        }
    }

    /**
     * Forwards the trim level unchanged to the dispatcher's listeners.
     */
    fun onTrimMemory(level: Int) {
        if (androidService == null) {
            return
        }

        AKLogger.info("SDKInitOptimize ${Utils.getApp().javaClass.simpleName}.onApplicationCreate")
        androidService!!.lifeCycleDispatcher.onTrimMemory.dispatch(level)
    }

    /**
     * Binds the activity to the service first, then posts to the decor view so the visible event
     * is recorded only when the main queue reaches that task, after this method returns. The final
     * logInitEdge closes the timed init run.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (androidService == null) return
        androidService?.let { androidService ->
            androidService.initActivity(activity)
            activity.window.decorView.post {
                LaunchEventDelegate.recordAppVisible(androidService.application)
            }

            logInit("ON-CREATE ACTIVITY START")
            androidService.lifeCycleDispatcher.onCreate.dispatch(savedInstanceState)
            logInit("ON-CREATE ACTIVITY END")
            logInitEdge("END")
        }
    }

    fun onStart() {
        androidService?.let {
            it.lifeCycleDispatcher.onStart.dispatch()
        }
    }

    fun onRestart() {
        androidService?.let {
            it.lifeCycleDispatcher.onRestart.dispatch()
        }
    }


    fun onStop() {
        androidService?.let {
            it.lifeCycleDispatcher.onStop.dispatch()
        }
    }

    fun onDestroy() {
        androidService?.let {
            it.lifeCycleDispatcher.onDestroy.dispatch()
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        androidService?.let {
            it.lifeCycleDispatcher.onConfigurationChanged.dispatch(newConfig)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        androidService?.let {
            it.lifeCycleDispatcher.onSaveInstanceState.dispatch(outState)
        }
    }

    /**
     * The three arguments are packed into one Tuple3 because dispatch takes a single value.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        androidService?.let {
            it.lifeCycleDispatcher.onActivityResult.dispatch(Tuple3(requestCode, resultCode, data))
        }
    }

    /**
     * Request code, permissions and results travel together as one Tuple3.
     */
    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        androidService?.let {
            val param = Tuple3(requestCode, permissions, grantResults)
            it.lifeCycleDispatcher.onRequestPermissionsResult.dispatch(param)
        }
    }

    /**
     * The init-finish event is logged on every resume while the service exists, and the navigation
     * bar is hidden on the service's current activity each time.
     */
    fun onResume() {
        androidService?.let {
            InitEventDelegate.logInitFinish()
            it.lifeCycleDispatcher.onResume.dispatch()
        }

        androidService?.run {
            BarUtils.setNavBarVisibility(activity, false)
        }
    }

    fun onPause() {
        androidService?.let {
            it.lifeCycleDispatcher.onPause.dispatch()
        }
    }

    fun onNewIntent(intent: Intent?) {
        androidService?.let {
            it.lifeCycleDispatcher.onNewIntent.dispatch(intent)
        }
    }

    /**
     * Returns true, meaning the back press is consumed, when the device service wants exits
     * handled; an "app_key_event" notice with an empty JSON body goes out instead. Returns false
     * before init or when exits are not handled, so the caller keeps its default back behaviour.
     */
    fun onBackPressed(): Boolean {
        androidService?.let {
            if (getDeviceInnerService().careAboutExit()) {
                getNotifyService().notify("app_key_event", "", JSONObject())
                return true
            }
        }
        return false
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        androidService?.let {
            it.lifeCycleDispatcher.onWindowFocusChanged.dispatch(hasFocus)
        }
    }

    /**
     * Key code and event are paired into a Tuple2 for the single-value dispatch; onKeyUp does the
     * same.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent) {
        androidService?.let {
            it.lifeCycleDispatcher.onKeyDown.dispatch(Tuple2(keyCode, event))
        }
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent) {
        androidService?.let {
            it.lifeCycleDispatcher.onKeyUp.dispatch(Tuple2(keyCode, event))
        }
    }
}
