/*
 * Hands out string references to ad helpers built by the subclass's crateAdHelp, and routes
 * getStatus, load, show and destroy to them through mRealRefMap. isSingerAdHelp picks the scheme:
 * when true, the placement id is the reference and helpers are also cached in mAdHelp by placement
 * id plus type; when false, that concatenation is the reference. load and show turn helper
 * callbacks into ITask results, and a finished show unregisters its reference.
 */
package com.dc.angry.abstraction.ad

import android.text.TextUtils

import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_NOT_READY
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_PARAM_ERROR
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_THIRD_AD_SHOW_ERROR
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_USER_CANCEL_WATCH
import com.dc.angry.api.service.external.IAdManagerService.AdLoadResult
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.log.Agl

abstract class BaseAdService : IAdManagerService {

    lateinit var mAndroidService: IAndroidService
    lateinit var mDeviceService: IDeviceService
    lateinit var mPackageService: IPackageService

    /**
     * Singer-mode cache keyed by placement id plus the defaulted type. An entry outlives a show that
     * unregisters its reference, so a later create reuses it; destroy drops it, and so does a load
     * that ends without a ready ad (onFinish).
     */
    private val mAdHelp = HashMap<String, IDCAdHelp>()
    /**
     * Every reference returned by createWithType maps here, and only registered references reach a
     * helper.
     */
    private val mRealRefMap = HashMap<String, IDCAdHelp>()

    abstract fun isSingerAdHelp(): Boolean
    abstract fun crateAdHelp(placementId: String, adType: String): IDCAdHelp

    override fun create(placementId: String?): String {
        return createWithType(placementId, "REWARD")
    }

    override fun createWithType(placementId: String?, type: String?): String {
        synchronized(this) {
            // A null or empty placement gives the empty string, which every other method rejects
            // as a reference.
            if (TextUtils.isEmpty(placementId)) {
                return ""
            }
            val realType = if (TextUtils.isEmpty(type)) "REWARD" else type
            Agl.d("BaseAdService createWithType placementId %s; type %s", placementId, realType)
            // Example: "p1" with type "REWARD" (or null or empty) gives key "p1REWARD".
            val key = placementId + realType
            // In singer mode, a repeat create while the placement is registered returns the empty
            // string. Once show has removed it, the cached helper is registered again
            // under the placement id without being rebuilt.
            if (isSingerAdHelp()) {
                // One helper per placement and type, referenced by the placement id
                var result = mAdHelp[key]
                if (result == null) {
                    result = crateAdHelp(placementId!!, realType!!)
                    mAdHelp[key] = result
                    mRealRefMap[placementId] = result
                    return placementId
                } else if (mRealRefMap[placementId] == null) {
                    mRealRefMap[placementId!!] = result
                    return placementId
                }
            } else if (mRealRefMap[key] == null) {
                // Non-singer mode builds a new helper per key and returns the key; a repeat call
                // while the key is registered gives the empty string.
                val result = crateAdHelp(placementId!!, realType!!)
                mRealRefMap[key] = result
                return key
            }
            return ""
        }
    }

    /**
     * Destroys the helper registered under ref, then unregisters ref and drops it from the
     * singer-mode cache.
     */
    override fun destroy(ref: String?) {
        if (TextUtils.isEmpty(ref)) {
            return
        }
        val adHelp = mRealRefMap[ref]
        adHelp?.destroy()
        mAdHelp.values.remove(adHelp)
        mRealRefMap.remove(ref)
    }

    override fun getStatus(ref: String?): Boolean {
        if (TextUtils.isEmpty(ref)) {
            return false
        }
        return mRealRefMap[ref]?.getStatus() ?: false
    }


    override fun load(ref: String?, timeout: Int): ITask<AdLoadResult> {
        return Tasker.empty<String>()
            .hookMap(object : Action2<String, IAwait<AdLoadResult>> {
                // Each load creates a new action object, so this flag never carries over between
                // loads.
                private var isTimeout: Boolean = false

                override fun call(obj: String?, emit: IAwait<AdLoadResult>) {
                    // Resolved when the action runs; an unknown ref fails with AD_PARAM_ERROR.
                    val adHelp = mRealRefMap[ref]
                    if (adHelp == null) {
                        emit.onError(AD_PARAM_ERROR.create(null, null, "ref is not found."))
                        return
                    }
                    // A timeout is not an error here: onTimeout only sets the flag, and onFinish
                    // then succeeds with AdLoadTimeout rather than failing with the helper's
                    // error.
                    adHelp.load(
                        ref = ref,
                        onReady = {
                            emit.onSuccess(AdLoadReady(adHelp))
                        },
                        onTimeout = {
                            isTimeout = true
                        },
                        onFinish = {
                            if (isTimeout) {
                                emit.onSuccess(AdLoadTimeout(adHelp))
                            } else {
                                emit.onError(it)
                            }
                            mAdHelp.values.remove(adHelp)
                        },
                    )
                }
            })
            .toTask()
    }

    override fun show(ref: String?): ITask<AngryVoid> {
        return Tasker.just(ref)
            .hookMap(object : Action2<String?, IAwait<AngryVoid>> {
                override fun call(obj: String?, emit: IAwait<AngryVoid>?) {
                    // Checks run in order (empty ref, unregistered ref, then helper status), and
                    // each one fails before show is called.
                    if (TextUtils.isEmpty(obj)) {
                        emit!!.onError(AD_PARAM_ERROR.create(null, -501, "ref is not found."))
                        return
                    }
                    val adHelp = mRealRefMap[obj]
                    if (adHelp == null) {
                        emit!!.onError(AD_PARAM_ERROR.create(null, -501, "ref is not found..."))
                        return
                    }
                    if (!adHelp.getStatus()) {
                        emit!!.onError(AD_NOT_READY.create())
                        return
                    }
                    // Result codes reported by the ad helper while showing
                    adHelp.show({
                        // Codes 4, -202, 7 and 8 unregister the reference, so another show needs a
                        // new create. -501 and -201 keep it, and any other code emits nothing.
                        when (it) {
                            -501 -> {
                                emit!!.onError(
                                    AD_PARAM_ERROR.create(
                                        null,
                                        it,
                                        "ref is not found or destroy"
                                    )
                                )
                            }
                            4 -> {
                                mRealRefMap.remove(obj)
                                emit!!.onError(AD_USER_CANCEL_WATCH.create())
                            }
                            -202 -> {
                                mRealRefMap.remove(obj)
                                emit!!.onError(AD_THIRD_AD_SHOW_ERROR.create())
                            }
                            -201 -> {
                                emit!!.onError(AD_NOT_READY.create())
                            }
                            // 7 and 8 both count as a finished show and complete the task with
                            // null.
                            7,
                            8 -> {
                                mRealRefMap.remove(obj)
                                emit!!.onSuccess(null)
                            }
                        }
                    }, obj)
                }
            })
            .toTask()
    }
}
