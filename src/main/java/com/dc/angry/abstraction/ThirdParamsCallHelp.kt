/*
 * Keeps one lazily created process-wide helper that stores the current launcherModel and forwards
 * deep-link intents to the Android service's onNewIntent dispatcher.
 */
package com.dc.angry.abstraction

import android.content.Intent
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IAndroidService

class ThirdParamsCallHelp {

    companion object {
        const val MODEL_DEFAULT = 1;
        const val MODEL_ACTIVITY_SINGLE_TASK_ = 2;
        const val MODEL_ACTIVITY_OTHER = 3;

        @Volatile private var sInstance: ThirdParamsCallHelp? = null

        fun getInstance(): ThirdParamsCallHelp {
            // Volatile read plus a second null check inside the lock means concurrent first
            // callers still get one shared instance.
            return sInstance ?: synchronized(this) {
                sInstance ?: ThirdParamsCallHelp().also { sInstance = it }
            }
        }
    }


    /**
     * 当前拉起的模式 可以是 MODEL_DEFAULT/MODEL_ACTIVITY_SINGLE_TASK_/MODEL_ACTIVITY_OTHER
     */
    var launcherModel = MODEL_DEFAULT

    fun deepLinkDataListener(intent: Intent) {
        val serv = ServiceFinderProxy.findService(IAndroidService::class.java)
        // If no Android service is found, the intent is dropped silently.
        if (serv != null) {
            serv.getLifeCycleDispatcher().onNewIntent.dispatch(intent);
        }
    }
}
