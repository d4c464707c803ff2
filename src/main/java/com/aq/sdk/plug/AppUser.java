/*
 * Keeps one shared AppUser with the latest role info for getExtraData. When setExtraData is called
 * with enterGame true, it also passes that role to the enter-game listener, if one has been set.
 */
package com.aq.sdk.plug;

import com.aq.sdk.itfaces.IEnterGameListener;
import com.aq.sdk.model.UserRoleInfo;

/**
 * 角色信息与进入游戏事件
 */
public class AppUser {
    private static final AppUser INSTANCE = new AppUser();
    private IEnterGameListener enterGameListener;
    private UserRoleInfo extraData;

    public static AppUser getInstance() {
        return INSTANCE;
    }

    public void setEnterGameListener(IEnterGameListener listener) {
        enterGameListener = listener;
    }

    public UserRoleInfo getExtraData() {
        return extraData;
    }

    /** Keeps the role; entering the game also tells the enter-game listener. */
    public void setExtraData(UserRoleInfo info, boolean enterGame) {
        // The role is stored even when enterGame is false or no listener is set.
        extraData = info;
        if (enterGame && enterGameListener != null) {
            enterGameListener.enterGame(info);
        }
    }
}
