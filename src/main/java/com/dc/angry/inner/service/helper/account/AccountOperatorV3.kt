/*
 * Talks to a remote user-center API to bind and unbind third-party social accounts, list the
 * account's bound platforms, and renew the game login from a stored refresh token. Each networked
 * method first checks local login state, builds a request bean from the device, package and user
 * services, sends it through mV3UserCenterApi, and turns any non-zero response stat into
 * ILoginHelper.UserCenterException. All errors then pass through mLoginHelper.doOnErrorForAccount
 * before the chain is returned as an ITask. inject() must run before any request method, because
 * it fills both the injected services and the API client.
 */
package com.dc.angry.inner.service.helper.account

import android.text.TextUtils
import android.util.Log

import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.IUsercenterV3
import com.dc.angry.api.bean.service.login.UserInfoData
import com.dc.angry.api.gateway.DynamicBackend
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAccountService.AccountExFactory
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.ILoginService.UserInfo
import com.dc.angry.api.service.external.IPushService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

class AccountOperatorV3 : IAccountOperator {
    @InjectSer
    lateinit var mUserService: IUserService

    @InjectSer(path = "helper/login")
    lateinit var mLoginHelper: ILoginHelper

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    @InjectSer
    lateinit var mPackageInnerService: IPackageInnerService


    /**
     * Not injected by annotation; it is assigned in inject() after InjectUtil.inject. Reading it
     * before inject() throws UninitializedPropertyAccessException, as with any unset lateinit
     * property.
     */
    private lateinit var mV3UserCenterApi: IUsercenterV3

    @InjectSer
    lateinit var mDeviceService: IDeviceService

    /**
     * Nullable, so a missing push service is tolerated: tokenLogin only calls it through a safe
     * call.
     */
    @InjectSer
    var mPushService: IPushService? = null

    override fun accountBindEmail(email: String, captcha: String): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    /**
     * Fails at once with ACCOUNT_NOT_LOGIN when no game user is logged in, or with
     * ACCOUNT_PLATFORM_NOT_FOUND when no ISocialLoginService is registered under platform.
     * Otherwise it runs the platform's own login and sends its credentials together with the
     * current gWToken.
     */
    override fun bind(platform: String?): ITask<AngryVoid> = when {
        !mUserService.isGameUserLogin -> {
            Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }
        else -> {
            val service = ServiceFinderProxy.findService(ISocialLoginService::class.java, platform)
            when {
                service == null -> {
                    Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())
                }
                else -> {
                    // The third-party login runs against the current activity from
                    // mAndroidService, and its result feeds the bind request.
                    Tasker.from { ->
                        service.login(mAndroidService.activity)
                    }.map {
                        // Positional arguments must follow the bean's constructor order. The
                        // social result supplies both getLoginType(true) and getLoginType(false),
                        // and the user service supplies the game token.
                        IUsercenterV3.SocialBindReqBean(
                            BIND_BODY_ID,
                            mDeviceService.engineDeviceId,
                            it.getLoginType(true),
                            it.uid,
                            mUserService.gwToken,
                            it.token,
                            it.attach,
                            mDeviceService.dcDeviceId,
                            it.getLoginType(false),
                            mPackageInnerService.engineLanguage
                        )
                    }.taskMap {
                        mV3UserCenterApi.socialBind(it)
                    }.map {
                        // A non-zero stat becomes an exception carrying the server's info and
                        // stat, so server-side failures reach the same error path as transport
                        // failures.
                        if (it.stat != 0) {
                            throw ILoginHelper.UserCenterException(
                                it.info,
                                it.stat
                            )
                        }
                        return@map AngryVoid.instance
                    }.doOnError {
                        mLoginHelper.doOnErrorForAccount(it)
                    }.toTask()
                }
            }
        }
    }

    override fun changeBindEmail(
        email: String,
        captcha: String,
        oldEmail: String,
        oldEmailCaptcha: String
    ): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun checkEmailIsBind(email: String): ITask<Boolean> {
        return Tasker.success(false)
    }

    override fun checkOldMailCaptcha(email: String, captcha: String): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    override fun deleteToken() {
        mUserService.cleanUserCache()
    }

    override fun emailLogin(email: String, password: String): ITask<UserInfo> {
        return Tasker.success(null)
    }

    /**
     * Requires a logged-in game user. It returns the uidType of every entry in the response's
     * thirdList, keeping the server's order; an empty thirdList yields an empty list, not an
     * error.
     */
    override fun getBindingList(): ITask<MutableList<String>> = when {
        !mUserService.isGameUserLogin -> {
            Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }
        else -> {
            Tasker.just {
                IUsercenterV3.SocialBindListReqBean(
                    BIND_LIST_BODY_ID,
                    mUserService.gwToken,
                    mPackageInnerService.engineLanguage
                )
            }.taskMap {
                mV3UserCenterApi.socialBindList(it)
            }.map {
                if (it.stat != 0) {
                    throw ILoginHelper.UserCenterException(it.info, it.stat)
                }
                val list: MutableList<String> = ArrayList()
                for (data in it.thirdList) {
                    list.add(data.uidType)
                }
                return@map list
            }.doOnError {
                mLoginHelper.doOnErrorForAccount(it)
            }.toTask()
        }
    }

    override fun getCaptchaFromEmail(
        email: String,
        captchaType: Int
    ): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun getEmailListByDeviceId(deviceId: String): ITask<MutableList<String>> {
        return Tasker.success(null)
    }

    override fun inject() {
        InjectUtil.inject(this)
        // Must follow InjectUtil.inject; until this runs, every request method would fail when it
        // reaches mV3UserCenterApi.
        mV3UserCenterApi = DynamicBackend.getRemoteService(IUsercenterV3::class.java)
    }

    override fun queryUserInfo(): ITask<UserInfoData> {
        return Tasker.success(null)
    }

    /**
     * Adds a login check in front of tokenLogin. tokenLogin itself only checks that a refresh
     * token is cached.
     */
    override fun refreshUserToken(): ITask<UserInfo> {
        return when {
            !mUserService.isGameUserLogin -> {
                Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
            }
            else -> {
                tokenLogin()
            }
        }
    }

    override fun registerAccountFromEmail(
        email: String,
        captcha: String,
        password: String,
        name: String,
        idCard: String
    ): ITask<UserInfo> {
        return Tasker.success(null)
    }

    override fun resetPasswordByEmail(
        email: String,
        captcha: String,
        password: String,
        flag: Int
    ): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun revokeUnregisterAccount(): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    /**
     * The cached game user info is read once here, and that snapshot supplies the refresh token,
     * isTourist and serviceProvider used later in the chain.
     */
    override fun tokenLogin(): ITask<UserInfo> {
        val gameUserInfo = mUserService.gameUserInfo
        // Logged before validation, so a missing token still produces a start event followed by an
        // error event.
        LoginEventDelegate.logLoginStart("tokenLogin", false)
        return when {
            // TextUtils.isEmpty is true for both null and "". Either case, or missing user info,
            // fails immediately with ACCOUNT_REFRESH_TOKEN_INVALID and sends no request.
            gameUserInfo == null || TextUtils.isEmpty(gameUserInfo.refreshToken) -> {
                val ex = AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(
                    null,
                    808005,
                    "refresh token为空"
                )
                LoginEventDelegate.logLoginError(Log.getStackTraceString(ex))
                Tasker.error(ex)
            }
            else -> {
                Tasker.just {
                    IUsercenterV3.TokenLoginReqBean(
                        TOKEN_LOGIN_ID,
                        mDeviceService.dcDeviceId,
                        mDeviceService.engineDeviceId,
                        gameUserInfo.refreshToken,
                        mPackageInnerService.engineLanguage
                    )
                }.taskMap {
                    mV3UserCenterApi.tokenLogin(it)
                }.map {
                    if (it.stat != 0) {
                        throw ILoginHelper.UserCenterException(
                            it.info,
                            it.stat
                        )
                    }
                    // Takes uid, sessionToken and refreshToken from the response but keeps
                    // isTourist and serviceProvider from the cached info. Saving it through
                    // updateGameUserInfo replaces the stored tokens, so the next tokenLogin uses
                    // the new refresh token.
                    return@map UserInfo(
                        it.uid,
                        it.sessionToken,
                        gameUserInfo.isTourist,
                        gameUserInfo.serviceProvider,
                        it.refreshToken
                    ).also { userInfo ->
                        mUserService.updateGameUserInfo(userInfo)
                        mPushService?.disconnectPush()
                        LoginEventDelegate.logLoginSuccess()
                    }
                }.doOnError {
                    // Only a UserCenterException whose code is 10010 is rewrapped as
                    // ACCOUNT_REFRESH_TOKEN_INVALID, keeping its code and user message. Any other
                    // error is logged with its stack trace and passed on unchanged.
                    val exception: Throwable = if (it is ILoginHelper.UserCenterException &&
                            10010 == it.code
                    ) {
                        AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(
                            it,
                            it.code,
                            it.userMessage
                        )
                    } else {
                        LoginEventDelegate.logLoginError(Log.getStackTraceString(it))
                        it
                    }
                    Tasker.error(exception)
                }.doOnError {
                    mLoginHelper.doOnErrorForAccount(it)
                }.toTask()
            }
        }
    }

    /**
     * The platform lookup only confirms that a social login service is registered under that name.
     * The service is never called, and the platform string itself goes into the unbind request.
     */
    override fun unBind(platform: String?): ITask<AngryVoid> = when {
        !mUserService.isGameUserLogin -> {
            Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }
        ServiceFinderProxy.findService(ISocialLoginService::class.java, platform) == null ->
            Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())
        else -> {
            Tasker.empty<Int>().map {
                IUsercenterV3.SocialUnbindReqBean(
                    UNBIND_BODY_ID,
                    platform,
                    mUserService.gwToken,
                    mPackageInnerService.engineLanguage
                )
            }.taskMap {
                mV3UserCenterApi.socialUnbind(it)
            }.map {
                if (it.stat != 0) {
                    throw ILoginHelper.UserCenterException(
                        it.info,
                        it.stat
                    )
                }
                return@map AngryVoid.instance
            }.doOnError {
                mLoginHelper.doOnErrorForAccount(it)
            }.toTask()
        }
    }

    override fun unregisterAccount(): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    /**
     * Each constant is passed as the first constructor argument of its request bean: bind, bind
     * list, token login and unbind respectively.
     */
    companion object {
        private const val BIND_BODY_ID = 10004

        private const val BIND_LIST_BODY_ID = 10006

        private const val TOKEN_LOGIN_ID = 10005

        private const val UNBIND_BODY_ID = 10012
    }


}
