/*
 * Carries out account operations against a remote user-center API: social binding, email binding
 * and login, token refresh, password reset, account cancellation and revoking a cancellation.
 * inject() must run before any other method, because the injected services and the API handle are
 * all lateinit. Most public methods follow one pattern: check a login flag on IUserService, build
 * a request bean, call the API, turn a non-zero response code into UserCenterException, and on
 * success update the cached user info. Calls that send the stored longe token add
 * retryWhen(checkIfShouldRefreshSDKToken), which refreshes that token through refreshLongeToken
 * when the server answers code 342. Email operations wrap their errors through the login helper
 * and log them as events. Most other methods pass errors to doOnErrorForAccount.
 */
package com.dc.angry.inner.service.helper.account

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.helper.NotifyServiceHelper
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.IUsercenterV4
import com.dc.angry.api.bean.service.login.UserInfoData
import com.dc.angry.api.gateway.DynamicBackend
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAccountService.AccountExFactory
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.ILoginService.UserInfo
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.IPushService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.helper.ILoginHelper.UserCenterException
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.ex.DcEx
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.EncryptUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.RsaUtils

import java.util.Collections

/**
 * Holds no user state of its own. Tokens and user info are read from IUserService each time a
 * request is built, and results are written back there.
 */
class AccountOperatorV4 : IAccountOperator {

    @InjectSer
    lateinit var mUserService: IUserService

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    @InjectSer
    lateinit var mDeviceService: IDeviceService

    @InjectSer
    lateinit var mNotifyService: INotifyService

    @InjectSer(path = "helper/login")
    lateinit var mLoginHelper: ILoginHelper

    @InjectSer
    lateinit var mBigDataMonitorService: IBigDataMonitorService

    @InjectSer
    lateinit var mPackageInnerService: IPackageInnerService

    /**
     * Unlike the other injected services this one is nullable. tokenLogin therefore uses a safe
     * call, and push is simply not disconnected when no push service is injected.
     */
    @InjectSer
    var mPushService: IPushService? = null

    /**
     * Remote user-center client, assigned only in inject(). Any API method called before inject()
     * fails with UninitializedPropertyAccessException.
     */
    private lateinit var mV4UserCenterApi: IUsercenterV4

    override fun inject() {
        // Fills the @InjectSer fields. The login helper is resolved under the explicit path
        // helper/login, and the others by type.
        InjectUtil.inject(this)
        mV4UserCenterApi = DynamicBackend.getRemoteService(IUsercenterV4::class.java)
    }

    override fun bind(platform: String): ITask<AngryVoid> {
        // Binding sends the longe token, so without a longe login the call fails at once with
        // ACCOUNT_NOT_LOGIN instead of reaching the server.
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        // The social login service is looked up by platform name. An unknown platform yields
        // ACCOUNT_PLATFORM_NOT_FOUND before any third-party login is started.
        val socialLoginService = ServiceFinderProxy.findService(ISocialLoginService::class.java, platform) ?: return Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())


        // The third-party login runs first against the current activity. Its uid, token, attach
        // data and getLoginType(false) become the bind request, together with the longe token and
        // the device id.
        return Tasker.from { ->
            socialLoginService.login(mAndroidService.activity)
        }.map {
            IUsercenterV4.UsercenterClientSocialBindReqBean(
                    mUserService.longeToken,
                    it.token,
                    it.uid,
                    mDeviceService.dcDeviceId,
                    it.attach,
                    it.getLoginType(false))
        }.taskMap {
            mV4UserCenterApi.usercenterClientSocialBind(it)
        }.map {
            // Any non-zero code is a failure. The exception keeps the server code so that
            // checkIfShouldRefreshSDKToken can recognise 342.
            if (it.code != 0) {
                throw UserCenterException(it.info, it.code)
            }
            AngryVoid.instance
        }.retryWhen(this::checkIfShouldRefreshSDKToken)
         .doOnError(mLoginHelper::doOnErrorForAccount)
         .toTask()
    }

    override fun unBind(platform: String): ITask<AngryVoid> {
        // Unbinding makes no server call here: every platform gets ACCOUNT_PLATFORM_NOT_FOUND.
        return Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())
    }

    override fun getBindingList(): ITask<List<String>> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())

        }

        // Uses the same user-info endpoint as queryUserInfo but keeps only the linked social
        // types.
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(
                    mUserService.longeToken

            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGetUserInfo(it)
        }.map {
            if (it.code != 0) {
                throw UserCenterException(it.info, it.code)
            }

            // A null socialTypeList becomes an empty list rather than an error. Each code is
            // converted by MapUtils.newLoginTypeIdConvertToOld in order, so a list of two codes
            // yields two identifiers in the same order.
            val socialTypeCode = it.data.socialTypeList

            if (socialTypeCode != null) {

                val result = ArrayList<String>(socialTypeCode.size)

                for (code in socialTypeCode) {
                    result.add(MapUtils.newLoginTypeIdConvertToOld(code))
                }

                result
            } else {
                Collections.emptyList()
            }
        }.retryWhen(this::checkIfShouldRefreshSDKToken)
         .doOnError(mLoginHelper::doOnErrorForAccount)
         .toTask()
    }

    /**
     * @param deviceId 不传以本机设备id为准
     */
    override fun getEmailListByDeviceId(deviceId: String): ITask<List<String>> {
        // An empty deviceId falls back to this device's dcDeviceId. For example, passing "" lists
        // the mails of the current device.
        val id = if (TextUtils.isEmpty(deviceId)) mDeviceService.dcDeviceId else deviceId

        // There is no login check and no token retry here. The request carries only the device id
        // and the value 1. Tasker.from receives an API task created at the moment this method is
        // called.
        return Tasker.from(mV4UserCenterApi.usercenterDcsdkMailListByDeviceId(IUsercenterV4.UsercenterDcsdkMailListByDeviceIdReqBean(id, 1)))
                     .map {
                         if (it.code != 0) {
                             throw UserCenterException(it.info, it.code)
                         }
                         val arrayList = it.data.mailList


                         return@map arrayList.toList()

                     }
                     .doOnError{
                         // Each email operation reports failures under its own event id
                         // (email_3000 to email_3007). The wrapped exception's string form is
                         // parsed with fastjson into the event payload.
                         val dcEx = mLoginHelper.wrapperException(it)
                         AKLogger.event("android_email", "email_3005", JSON.parseObject(DcEx.getDcExString(dcEx)))
                         Tasker.error(dcEx)
                     }.toTask()
    }


    override fun accountBindEmail(email: String, captcha: String): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())

        }

        return Tasker.just {
            // The email is RSA-encrypted by RsaUtils, while the captcha is sent as given. Every
            // email request in this class treats the two the same way.
            IUsercenterV4.UsercenterDcsdkBindMailAndTypeReqBean(
                    mUserService.longeToken,
                    RsaUtils.encryptData(email),
                    captcha,
                    1
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkBindMailAndType(it)
        }.map {
            if (it.code != 0) {
                throw UserCenterException(it.info, it.code)
            }
            AngryVoid.instance
        }.retryWhen(this::checkIfShouldRefreshSDKToken)
         .doOnError{
             val dcEx = mLoginHelper.wrapperException(it)
             AKLogger.event("android_email", "email_3001", JSON.parseObject(DcEx.getDcExString(dcEx)))
             Tasker.error(dcEx)
         }.toTask()
    }

    override fun refreshUserToken(): ITask<ILoginService.UserInfo> {
        // This refresh works on the game user, not the longe user, and uses the game user's stored
        // refresh token.
        if (!mUserService.isGameUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }
        val gameUserInfo = mUserService.gameUserInfo

        val refreshToken = gameUserInfo.refreshToken

        // There is no retryWhen here, so a failure of this call never triggers a longe token
        // refresh.
        return Tasker.from(mV4UserCenterApi.usercenterClientRefreshUserToken(IUsercenterV4.UsercenterClientRefreshUserTokenReqBean(refreshToken)))
                     .map {
                         if (it.code != 0) {
                             throw UserCenterException(it.info, it.code)
                         }
                         it.data
                     }
                     .map {
                         // Only the user token is replaced. The uid, tourist flag, provider and
                         // the refresh token itself are copied from the stored game user, and the
                         // result is saved before it is returned.
                         val userInfo = ILoginService.UserInfo(
                                 gameUserInfo.uid,
                                 it.userToken,
                                 gameUserInfo.isTourist,
                                 gameUserInfo.serviceProvider,
                                 gameUserInfo.refreshToken
                         )
                         mUserService.updateGameUserInfo(userInfo)
                         userInfo
                     }.doOnError(mLoginHelper::doOnErrorForAccount)
                     .toTask()

    }

    override fun changeBindEmail(
        email: String,
        captcha: String,
        oldEmail: String,
        oldEmailCaptcha: String
    ): ITask<AngryVoid> {

        // Changing the bound email needs the longe token, so it requires a longe login.
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())

        }

        return Tasker.just {
            // The new and the old address are both RSA-encrypted, and each is sent with its own
            // captcha.
            IUsercenterV4.UsercenterDcsdkChangeBindEmailAndTypeReqBean(
                mUserService.longeToken,
                RsaUtils.encryptData(email),
                captcha,
                1,
                RsaUtils.encryptData(oldEmail),
                oldEmailCaptcha,
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkChangeBindEmailAndType(it)
        }.map {
            if (it.code != 0) {
                throw UserCenterException(it.info, it.code)
            }
            AngryVoid.instance
        }.retryWhen(this::checkIfShouldRefreshSDKToken)
         .doOnError{
             val dcEx = mLoginHelper.wrapperException(it)
             AKLogger.event("android_email", "email_3003", JSON.parseObject(DcEx.getDcExString(dcEx)))
             Tasker.error(dcEx)
         }.toTask()

    }

    override fun checkEmailIsBind(email: String): ITask<Boolean> {
        // Needs no login. It only returns the registered flag for an encrypted address.
        return Tasker.from(mV4UserCenterApi.usercenterDcsdkCheckMailBinded(
                IUsercenterV4.UsercenterDcsdkCheckMailBindedReqBean(RsaUtils.encryptData(email), 1))
        ).map {
            if (it.code != 0) {
                throw UserCenterException(it.info, it.code)
            }
            it.data.registered
        }.doOnError{
            val dcEx = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3006", JSON.parseObject(DcEx.getDcExString(dcEx)))
            Tasker.error(dcEx)
        }.toTask()

    }

    override fun getCaptchaFromEmail(email: String, captchaType: Int): ITask<AngryVoid> {
        // Requests a captcha mail with the caller's captchaType and the engine language from the
        // package service. No login check is made and no token is sent.
        return Tasker.from(mV4UserCenterApi.usercenterClientGenerateEmailCaptcha(
                IUsercenterV4.UsercenterClientGenerateEmailCaptchaReqBean(
                        RsaUtils.encryptData(email),
                        captchaType,
                        mPackageInnerService.getEngineLanguage()
                )))
                     .map {
                         if (it.code != 0) {
                             throw UserCenterException(it.info, it.code)
                         }
                         AngryVoid.instance
                     }
                     .doOnError{
                         val dcEx = mLoginHelper.wrapperException(it)
                         AKLogger.event("android_email", "email_3000", JSON.parseObject(DcEx.getDcExString(dcEx)))
                         Tasker.error(dcEx)
                     }
                     .toTask()
    }

    override fun registerAccountFromEmail(
        email: String,
        captcha: String,
        password: String,
        name: String,
        idCard: String
    ): ITask<ILoginService.UserInfo> {
        // The request is built once, before the chain starts. It holds the RSA-encrypted email,
        // the password as an MD5 string, the device id, type and OS, the captcha, name and idCard.
        val reqBean = IUsercenterV4.UsercenterDcsdkRegisterEmailReqBean(
                RsaUtils.encryptData(email),
                EncryptUtils.encryptMD5ToString(password),
                mDeviceService.dcDeviceId,
                mDeviceService.deviceType,
                mDeviceService.deviceOs,
                captcha,
                name,
                idCard
        )


        // Login start is logged before the request, so the success and error logs later in the
        // chain pair with it.
        return Tasker.just {
                    LoginEventDelegate.logLoginStart("emailLogin", false)
                }
                .taskMap {
                    mV4UserCenterApi.usercenterDcsdkRegisterEmail(reqBean)
                }
                .map {
                    if (it.code != 0) {
                        throw UserCenterException(it.info, it.code)
                    }
                    it.data
                }
                .map {
                    // The new account is stored as the longe user, with provider "email" and
                    // tourist flag false, before the second step reads its uid and token.
                    val userInfo = ILoginService.UserInfo(
                            it.uid,
                            it.longeToken,
                            false,
                            "email",
                            it.refreshToken)
                    mUserService.updateLongeUserInfo(userInfo)
                    userInfo
                }
                .taskMap {
                    // The longe credentials are then passed to the helper's third-channel or
                    // social login, using the fixed first field "100". The user returned by that
                    // step is the one passed to notifyRegister.
                    mLoginHelper.thirdChannelOrSocialLogin(
                            UidAndToken("100", it.uid, it.token),
                            it.serviceProvider,
                            true,
                            true
                    )
                }.map {
                    LoginEventDelegate.logLoginSuccess()
                    NotifyServiceHelper.notifyRegister(it, it.serviceProvider)
                    // The value returned to the caller uses the uid, token and refresh token from
                    // the second login, with provider "email".
                    ILoginService.UserInfo(it.uid, it.token, true, "email", it.refreshToken)
                }.doOnError{
                    val dcEx = mLoginHelper.wrapperException(it)
                    // Registration failures go to the login error log with a full stack trace, not
                    // to the email event log used elsewhere.
                    LoginEventDelegate.logLoginError(Log.getStackTraceString(dcEx))
                    Tasker.error(dcEx)
                }.toTask()
    }


    override fun checkOldMailCaptcha(email: String, captcha: String): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(
                    AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        // Checks the captcha for the currently bound address. Success changes no cached state.
        return Tasker.just {
                    IUsercenterV4.UsercenterDcsdkCheckOldMailCaptchaReqBean(
                            mUserService.longeToken,
                            RsaUtils.encryptData(email),
                            captcha,
                            1
                            )
                }
                .taskMap {
                    mV4UserCenterApi.usercenterDcsdkCheckOldMailCaptcha(it)
                }
                .map {
                    if (it.code != 0) {
                        throw UserCenterException(it.info, it.code)
                    }
                    AngryVoid.instance
                }
                .retryWhen(this::checkIfShouldRefreshSDKToken)
                .doOnError{
                    val dcEx = mLoginHelper.wrapperException(it)
                    AKLogger.event("android_email", "email_3002", JSON.parseObject(DcEx.getDcExString(dcEx)))
                    Tasker.error(dcEx)
                }
                .toTask()
    }

    override fun queryUserInfo(): ITask<UserInfoData> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        return Tasker.just {
                    IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(mUserService.longeToken)
                }
                .taskMap {
                    mV4UserCenterApi.usercenterDcsdkGetUserInfo(it)
                }
                .map {
                    if (it.code != 0) {
                        throw UserCenterException(it.info, it.code)
                    }

                    val response = it.data
                    // Builds one MailInfo per mailInfoList entry by index. Two entries produce a
                    // two-element array in the same order.
                    val mailInfos = Array(response.mailInfoList.size) {i ->
                        UserInfoData.MailInfo(response.mailInfoList[i].mail, response.mailInfoList[i].mailType)
                    }
                    // Social types get the same conversion as in getBindingList.
                    UserInfoData(
                            response.isExtraBonus,
                            response.isAdult,
                            response.phone,
                            response.email,
                            response.socialTypeList.map { code -> MapUtils.newLoginTypeIdConvertToOld(code) },
                            response.passwordSet,
                            mailInfos,
                            response.registryType)

                }
                .retryWhen(this::checkIfShouldRefreshSDKToken)
                .doOnError{
                    val dcEx = mLoginHelper.wrapperException(it)
                    AKLogger.event("android_email", "email_3007", JSON.parseObject(DcEx.getDcExString(dcEx)))
                    Tasker.error(dcEx)
                }
                .toTask()
    }

    override fun emailLogin(email: String, password: String): ITask<ILoginService.UserInfo> {
        // Built eagerly, as in registerAccountFromEmail. Only the encrypted email, the MD5
        // password and the device id are sent.
        val reqBean = IUsercenterV4.UsercenterDcsdkLoginKowloonPavilionByMailReqBean(
                RsaUtils.encryptData(email),
                EncryptUtils.encryptMD5ToString(password),
                mDeviceService.dcDeviceId)


        return Tasker.just {
            LoginEventDelegate.logLoginStart("emailLogin", false)
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkLoginKowloonPavilionByMail(reqBean)
        }.map {
            if (it.code == 0) {
                it.data
            } else {
                // A failure also carries the response data as JSON, plus a context object giving
                // provider "email" and tourist false.
                throw UserCenterException(it.info, it.code, JSON.toJSONString(it.data), JSONObject().apply {
                    put("longeProvider", "email")
                    put("longeTourist", false)
                })
            }
        }.map {
            // Same two steps as registration: store the longe user, then run the third-channel
            // login with its uid and token.
            val info = UserInfo(it.uid, it.longeToken, false, "email", it.refreshToken)
            mUserService.updateLongeUserInfo(info)
            info
        }.taskMap {
            mLoginHelper.thirdChannelOrSocialLogin(UidAndToken("100", it.uid, it.token), it.serviceProvider, true, true)
        }.map {
            LoginEventDelegate.logLoginSuccess()

            NotifyServiceHelper.notifyRegister(it, it.serviceProvider)
            val userInfo = ILoginService.UserInfo(it.uid, it.token, true, "email", it.refreshToken)
            userInfo
        }.doOnError{
            val dcEx = mLoginHelper.wrapperException(it)
            LoginEventDelegate.logLoginError(Log.getStackTraceString(dcEx))
            Tasker.error(dcEx)
        }.toTask()

    }


    override fun resetPasswordByEmail(
        email: String,
        captcha: String,
        password: String,
        flag: Int
    ): ITask<AngryVoid> {
        // Flag 0 is the logged-in case: it requires a longe login and sends the longe token. Any
        // other flag skips the check and sends an empty token. For example, flag 1 with nobody
        // logged in still reaches the server.
        if (flag == 0 && !mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())

        }

        return Tasker.just {
                    val token = if (flag == 0) mUserService.longeToken else ""
                    IUsercenterV4.UsercenterDcsdkResetPasswordByEmailAndTypeReqBean(
                            token,
                            RsaUtils.encryptData(email),
                            captcha,
                            1,
                            EncryptUtils.encryptMD5ToString(password))
                }
                .taskMap {
                    mV4UserCenterApi.usercenterDcsdkResetPasswordByEmailAndType(it)
                }
                .map {
                    if (it.code != 0) {
                        throw UserCenterException(it.info, it.code)
                    }
                    // New tokens are stored only when the response has both a longe token and a
                    // refresh token. The stored user keeps mUserService.userId, provider "email"
                    // and tourist false. If either token is empty, the cache stays unchanged.
                    if (!TextUtils.isEmpty(it.data.longeToken)
                            && !TextUtils.isEmpty(it.data.refreshToken)) {
                        mUserService.updateLongeUserInfo(
                                UserInfo(
                                        mUserService.userId,
                                        it.data.longeToken,
                                        false,
                                        "email",
                                        it.data.refreshToken
                                )
                        )
                    }
                    AngryVoid.instance
                }
                .retryWhen(this::checkIfShouldRefreshSDKToken)
                .doOnError{
                    val dcEx = mLoginHelper.wrapperException(it)
                    AKLogger.event("android_email", "email_3004", JSON.parseObject(DcEx.getDcExString(dcEx)))
                    Tasker.error(dcEx)
                }
                .toTask()
    }

    /**
     * Login without credentials: refreshLongeToken turns the stored refresh token into a new longe
     * token.
     */
    override fun tokenLogin(): ITask<ILoginService.UserInfo> {
        return Tasker.just {
            LoginEventDelegate.logLoginStart("tokenLogin", false)
        }
        .taskMap {
            refreshLongeToken()
        }
        .taskMap {
            // The refreshed user's own tourist flag and provider are passed on, unlike the email
            // flows, which pass fixed values.
            mLoginHelper.thirdChannelOrSocialLogin(UidAndToken("100", it.uid, it.token), it.serviceProvider, it.isTourist, true)
        }
        .map {
            LoginEventDelegate.logLoginSuccess()
            // Push is disconnected only after a successful token login.
            mPushService?.disconnectPush()
            ILoginService.UserInfo(it.uid, it.token, it.isTourist, it.serviceProvider, it.refreshToken)
        }
        .doOnError{
            // The failure is logged with its stack trace first, then handed to
            // doOnErrorForAccount.
            LoginEventDelegate.logLoginError(Log.getStackTraceString(it))
            Tasker.error(it)
        }
        .doOnError(mLoginHelper::doOnErrorForAccount)
        .toTask()
    }

    private fun refreshLongeToken(): ITask<ILoginService.UserInfo> {
        // Missing longe user info and an empty refresh token both give
        // ACCOUNT_REFRESH_TOKEN_INVALID with 808005, so the two cases look the same to callers.
        val longeUserInfo = mUserService.longeUserInfo ?: return Tasker.error(AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(null, 808005, "refresh token为空"))

        val refreshToken = longeUserInfo.refreshToken

        if (TextUtils.isEmpty(refreshToken)) {
            return Tasker.error(AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(null, 808005, "refresh token为空"))
        }


        // This method has no retryWhen. A 342 from the fast login is therefore not refreshed
        // again, and checkIfShouldRefreshSDKToken never leads back into itself.
        return Tasker.just {
                    IUsercenterV4.UsercenterClientFastLoginReqBean(refreshToken, mDeviceService.dcDeviceId)
                }
                .taskMap {
                    mV4UserCenterApi.usercenterClientFastLogin(it)
                }
                .map {
                    if (it.code == 0) {
                        val it1 = it.data
                        // The uid, tourist flag and provider come from the longe user cached
                        // before the request. Both tokens come from the response, and the result
                        // is saved before it is returned.
                        val userInfo = ILoginService.UserInfo(
                                longeUserInfo.uid,
                                it1.longeToken,
                                longeUserInfo.isTourist,
                                longeUserInfo.serviceProvider,
                                it1.refreshToken
                        )
                        mUserService.updateLongeUserInfo(userInfo)
                        userInfo
                    } else {
                        // As in emailLogin, a failure carries the response data along with the
                        // cached provider and tourist flag.
                        throw UserCenterException(it.info, it.code, JSON.toJSONString(it.data), JSONObject().apply {
                            put("longeProvider", longeUserInfo.serviceProvider)
                            put("longeTourist", longeUserInfo.isTourist)
                        })
                    }
                }.toTask()
    }


    override fun deleteToken() {
        // Only clears the cached user data in IUserService. No server call is made.
        mUserService.cleanUserCache()
    }

    /**
     * 注销用户账号
     *
     * 错误code:
     *
     * [ACCOUNT_NOT_LOGIN] 当前未登录
     *
     */
    override fun unregisterAccount(): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        // When the helper does not ask for a device comparison, cancellation is requested
        // directly, without the user-info lookup.
        if (!mLoginHelper.isNeedCompareDeviceIdWhenUnregister) {
            return requestUserCenterUnregister()
        }

        return Tasker.just {
                    IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(mUserService.longeToken)
                }.taskMap {
                    mV4UserCenterApi.usercenterDcsdkGetUserInfo(it)
                }.map {
                    if (it.code == 0) {
                        // The current device must match the account's registryDevice. A mismatch
                        // throws ACCOUNT_UNREGISTER_DEVICE_MISMATCH inside the chain, so it goes
                        // through the same error path as server errors.
                        if (mDeviceService.dcDeviceId.equals(it.data.registryDevice)) {
                            AngryVoid.instance
                        } else {
                            throw AccountExFactory.ACCOUNT_UNREGISTER_DEVICE_MISMATCH.create()
                        }
                    } else {
                        throw UserCenterException(it.info, it.code)
                    }
                }.taskMap {
                    requestUserCenterUnregister()
                }.retryWhen(this::checkIfShouldRefreshSDKToken)
                .doOnError(mLoginHelper::doOnErrorForAccount)
                .toTask()
    }

    private fun requestUserCenterUnregister(): ITask<AngryVoid> {
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkGameCancellationUserReqBean(mUserService.longeToken)
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGameCancellationUser(it)
        }.map {
            if (it.code == 0) {
                // The event is built before the cache changes. user_id is read from
                // mUserService.userId at this point.
                val dcEventMap = HashMap<String, String>()
                val eventPayload = JSONObject()
                dcEventMap["event_name"] = "user_cancellation_start"
                eventPayload["ip"] = mDeviceService.ipAddress
                eventPayload["user_id"] = mUserService.userId
                dcEventMap["event_payload"] = eventPayload.toJSONString()

                // Saves the longe token, provider and tourist flag as UnregisterUserInfo.
                // revokeUnregisterAccount later sends that token and copies the provider and
                // tourist flag back, so this must happen while the longe user is still cached.
                mUserService.updateUnregisterUserInfo(
                        IUserService.UnregisterUserInfo(
                                mUserService.getLongeUserInfo().token,
                                mUserService.getLongeUserInfo().serviceProvider,
                                mUserService.getLongeUserInfo().isTourist
                        )
                )

                // The cancellation-start event is sent only after the server returned code 0 and
                // the unregister info was saved.
                mBigDataMonitorService.doMonitor("client_sdk_event", dcEventMap)

                AngryVoid.instance
            } else {
                throw UserCenterException(it.info, it.code)
            }
        }.retryWhen(this::checkIfShouldRefreshSDKToken)
        .doOnError(mLoginHelper::doOnErrorForAccount)
                .toTask()
    }

    private fun checkIfShouldRefreshSDKToken(throwable: Throwable): ITask<ILoginService.UserInfo> {
        // Only a UserCenterException with code 342 triggers a longe token refresh. Every other
        // error, including other exception types, comes back as an error task holding the same
        // throwable.
        return if (
            throwable is UserCenterException &&
                    throwable.code == 342) {
            // If the refresh itself fails, the doOnError block builds an error task from the
            // original throwable, not from the refresh error.
            Tasker.from(refreshLongeToken()).doOnError {
                Tasker.error(throwable)
            }.toTask()
        } else {
            Tasker.error(throwable)
        }
    }

    /**
     * 不需要邮箱验证
     */
    override fun revokeUnregisterAccount(): ITask<AngryVoid> {
        // Revoking needs a pending cancellation saved by requestUserCenterUnregister. Otherwise
        // ACCOUNT_NOT_UNREGISTER is returned and no request is made.
        if (!mUserService.isCurrentUnregisterUser) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_UNREGISTER.create())

        }

        return Tasker.just {
            // Sends the token saved at cancellation time, not the current longe token, along with
            // the device id, type and OS.
            IUsercenterV4.UsercenterDcsdkGameCancelCancellationUserReqBean(
                    mUserService.unregisterUserInfo.token,
                    mDeviceService.dcDeviceId,
                    mDeviceService.deviceType,
                    mDeviceService.deviceOs
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGameCancelCancellationUser(it)
        }.map {
            if (it.code == 0) {

                val longeUserInfo = mUserService.getLongeUserInfo()

                val dcEventMap = HashMap<String, String>()
                val eventPayload = JSONObject()

                // If a longe user is still cached, it is replaced with the uid and tokens from the
                // response plus the saved tourist flag and provider, and user_id goes into the
                // event. Otherwise only the saved unregister info is cleared, and the event
                // carries just the IP.
                if (longeUserInfo != null) {
                    mUserService.updateLongeUserInfo(
                            UserInfo(
                                    it.data.uid,
                                    it.data.longeToken,
                                    mUserService.unregisterUserInfo.isTourist,
                                    mUserService.unregisterUserInfo.provider,
                                    it.data.refreshToken
                            )
                    )
                    eventPayload["user_id"] = it.data.uid
                } else {
                    mUserService.updateUnregisterUserInfo(null)
                }

                dcEventMap["event_name"] = "user_cancellation_cancel"
                eventPayload["ip"] = mDeviceService.ipAddress
                dcEventMap["event_payload"] = eventPayload.toJSONString()

                mBigDataMonitorService.doMonitor("client_sdk_event", dcEventMap)

                AngryVoid.instance
            } else {
                throw UserCenterException(it.info, it.code)
            }
        }.doOnError(mLoginHelper::doOnErrorForAccount)
                .toTask()
    }


    /**
     * Builds an admin unbind request from "-1" and an empty string. The argument is not read.
     */
    private fun unBindRequest(any: Any): IUsercenterV4.UsercenterAdminSocialUnBindReqBean {
        return IUsercenterV4.UsercenterAdminSocialUnBindReqBean(
                "-1", ""
        )
    }

    /**
     * Passes the bean straight to the admin unbind endpoint.
     */
    private fun unBindCall(bean: IUsercenterV4.UsercenterAdminSocialUnBindReqBean): ITask<IUsercenterV4.UsercenterAdminSocialUnBindRespBean> {
        return mV4UserCenterApi.usercenterAdminSocialUnBind(
                bean
        )
    }

    /**
     * Same code-0 rule as every other response in this class.
     */
    private fun unBindResult(bean: IUsercenterV4.UsercenterAdminSocialUnBindRespBean): AngryVoid {
        if (bean.code != 0) {
            throw UserCenterException(bean.info, bean.code)
        }

        return AngryVoid.instance
    }

    /**
     * Delegates to checkIfShouldRefreshSDKToken, so only code 342 leads to a token refresh.
     */
    private fun unBindRetry(error: Throwable): ITask<ILoginService.UserInfo> {
        return checkIfShouldRefreshSDKToken(error)
    }

    /**
     * Hands the error to the login helper's doOnErrorForAccount, as most public methods here do.
     */
    private fun unBindFail(error: Throwable): ITask<AngryVoid> {
        return this.mLoginHelper.doOnErrorForAccount(error)
    }
}
