/*
 * One user-centre version of the login flow behind LoginHelper: turns a platform or own-account
 * credential into a game user session, and uploads a real-name result.
 */
package com.dc.angry.inner.service.helper.edition;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.task.ITask;

public interface LoginEdition {
    ITask<ILoginHelper.LoginResultInfo> login(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist);

    ITask<ILoginHelper.LoginResultInfo> autoLogin(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist);

    ITask<Void> uploadAuthInfo(boolean isVerify, int realNameType, int age, ILoginHelper.LoginResultInfo loginResultInfo);
}
