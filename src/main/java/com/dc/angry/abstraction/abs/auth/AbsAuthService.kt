/*
 * Answers authentication-state queries from the cached RealNameInfo when that is already verified;
 * otherwise it asks the subclass's third-party query and caches whatever comes back.
 */
package com.dc.angry.abstraction.abs.auth

import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

/**
 * 实名认证服务的抽象, 缓存已查询到的认证信息
 */
abstract class AbsAuthService : IAuthenticateService {


    var mRealnameInfo: IAuthenticateService.RealNameInfo? = null;

    abstract fun queryThirdAuthInfo(): ITask<IAuthenticateService.RealNameInfo?>

    /**
     * 查询缓存用户信息
     * @return ITask<IAuthenticateService.RealNameInfo?>
     */
    override fun queryAuthenticateState(): ITask<IAuthenticateService.RealNameInfo?> {
        val t = mRealnameInfo;
        // A null cache or one with isVerify false always triggers a new query; only a verified
        // result short-circuits.
        return if (t?.isVerify == true) {
            Tasker.success(t)
        } else {
            Tasker.from(queryThirdAuthInfo())
                    .hookMap { realNameInfo, await ->
                        mRealnameInfo = realNameInfo
                        await.onSuccess(realNameInfo)
                    }.toTask();
        }
    }
}
