package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.task.ITask;

/**
 * Runs the real-name authentication of a logged-in user and answers its result.
 */
public interface IAuthenticateInnerService {
    ITask<IAuthenticateService.RealNameInfo> authenticate(ILoginHelper.LoginResultInfo loginResultInfo);
}
