/*
 * Runs the platform authentication supplied by a subclass and caches the real-name result in
 * mRealnameInfo. It then uploads the verify flag, type and age through the login helper, and turns
 * any failure into an authentication error from AuthExFactory.
 */
package com.dc.angry.abstraction.abs.auth

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAuthenticateInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.TaskUtil

/**
 * 防沉迷认证
 * @see platformAuthenticate 由子类负责平台认证, 结果会上传到用户中心
 */
abstract class AbsAntiAuthService : AbsAuthService(), IAuthenticateInnerService {

    /**
     * Must be assigned before authenticate is called, or the lateinit access throws.
     */
    lateinit var mLoginHelper: ILoginHelper;

    abstract fun platformAuthenticate(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<IAuthenticateService.RealNameInfo?>;

    override fun authenticate(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<IAuthenticateService.RealNameInfo?> {
        // Errors from either the platform step or the upload are mapped: gateway errors keep their
        // code and describer, user-center errors keep their code and user message, and anything
        // else becomes AUTHENTICATE_UNKNOWN.
        return Tasker.from(platformAuthenticate(loginResultInfo))
                .taskMap { realNameInfo ->
                    mRealnameInfo = realNameInfo
                    // The cache is set before the upload starts, so it still holds the platform
                    // result if the upload then fails.
                    TaskUtil.replace(mLoginHelper.uploadAuthInfo(
                            realNameInfo!!.isVerify,
                            realNameInfo.realNameType,
                            realNameInfo.age, loginResultInfo
                    ), mRealnameInfo)
                }
                .doOnError { ex ->
                    Tasker.error(
                            when (ex) {
                                is IBaseGatewayService.GatewayEx -> IAuthenticateService.AuthExFactory.AUTHENTICATE_GATEWAY_ERROR.create(ex, ex.code, ex.describer)
                                is ILoginHelper.UserCenterException -> IAuthenticateService.AuthExFactory.AUTHENTICATE_UCENTER_ERROR.create(ex, ex.code, ex.userMessage)
                                else -> IAuthenticateService.AuthExFactory.AUTHENTICATE_UNKNOWN.create(ex)
                            })
                }.toTask()
    }
}
