/*
 * Base of a channel's login service. login takes the channel account from the subclass's social
 * login service with the current activity, then signs it in at the user center through the login
 * helper and answers the user info; a first login is also announced through NotifyServiceHelper.
 * Errors go through the login helper's doOnErrorForLogin. logout signs out of the channel and the
 * user; user state listeners are those of the social login service. The fields are filled by the
 * subclass's generated provider.
 */
package com.dc.angry.abstraction.impl.login;

import com.dc.angry.abstraction.helper.NotifyServiceHelper;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public abstract class BaseChannelLoginService implements ILoginService {

    public IAndroidService mAndroidService;
    public INotifyService mNotifyService;
    public IUserService mUserService;
    public ILoginHelper mLoginHelper;

    public abstract ISocialLoginService getSocialLoginService();

    public abstract String getSender();

    public abstract String getServiceProvider();

    @Override
    public ITask<UserInfo> login() {
        return Tasker.from(getSocialLoginService().login(mAndroidService.getActivity()))
                .taskMap(uidAndToken -> mLoginHelper.thirdChannelOrSocialLogin(uidAndToken, getServiceProvider(), false, false))
                .map(info -> {
                    NotifyServiceHelper.notifyRegister(info, getServiceProvider());
                    return new UserInfo(info.getUid(), info.getToken(), info.getIsTourist(),
                            info.getServiceProvider(), info.getRefreshToken());
                })
                .doOnError(mLoginHelper::doOnErrorForLogin)
                .toTask();
    }

    @Override
    public void logout() {
        getSocialLoginService().logout(mAndroidService.getActivity());
        mLoginHelper.thirdChannelLogout(false);
    }

    @Override
    public Action0 registerUserStateListener(IUserStateListener listener) {
        return getSocialLoginService().registerUserStateListener(listener);
    }
}
