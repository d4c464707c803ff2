/*
 * Base for social login services that stores the channel flag read by isChannel and written by
 * setIsChannel; the flag starts false until set.
 */
package com.dc.angry.abstraction.impl.login;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.internal.ISocialInnerLoginService;

public abstract class BaseWrapSocialService implements ISocialLoginService, ISocialInnerLoginService {

    private boolean isChannel = false;

    @Override
    public boolean isChannel() {
        return this.isChannel;
    }

    @Override
    public void setIsChannel(boolean isChannel) {
        this.isChannel = isChannel;
    }
}
