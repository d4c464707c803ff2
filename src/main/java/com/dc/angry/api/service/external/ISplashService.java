package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action0;

/** The splash shown over the first activity: whether it is up, the game's start callback, dismissal. */
public interface ISplashService {
    boolean isShowing();

    void setSplashEndCallback(Action0 gameAction);

    void stop();
}
