/*
 * Reports login events to AKLogger under the "android_login" category: the start of a login (its
 * type and whether it is a third-party login), then its success or its error, each with the time
 * taken since the start. Events are sent on a background thread.
 */
package com.dc.angry.abstraction.impl.log.operator

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.utils.common.UIHandler

object LoginEventDelegate {
    data class LoginLogInfo(
            var loginType: String,
            var isThirdLogin: Boolean,
            var duration: Long,
            var errMessage: String?
    )

    private var mLoginType = ""
    private var mIsThirdLogin = false
    private var mLoginStartTime: Long = 0

    private fun logEvent(actionId: String, info: LoginLogInfo) {
        UIHandler.runOnSubThread {
            AKLogger.event("android_login", actionId, JSONObject.parseObject(JSON.toJSONString(info)))
        }
    }

    @JvmStatic
    fun logLoginStart(loginType: String, isThirdLogin: Boolean) {
        mLoginType = loginType
        mIsThirdLogin = isThirdLogin
        mLoginStartTime = System.currentTimeMillis()
        logEvent(EventActionId.login.login_start, LoginLogInfo(loginType, isThirdLogin, 0, null))
    }

    @JvmStatic
    fun logLoginSuccess() {
        logEvent(EventActionId.login.login_success,
                LoginLogInfo(mLoginType, mIsThirdLogin, System.currentTimeMillis() - mLoginStartTime, null))
    }

    @JvmStatic
    fun logLoginError(errMessage: String) {
        logEvent(EventActionId.login.login_err,
                LoginLogInfo(mLoginType, mIsThirdLogin, System.currentTimeMillis() - mLoginStartTime, errMessage))
    }
}
