/*
 * Receives the UserRoleInfo of a role that is entering the game.
 */
package com.aq.sdk.itfaces;

import com.aq.sdk.model.UserRoleInfo;

/**
 * 角色进入游戏
 */
public interface IEnterGameListener {
    void enterGame(UserRoleInfo info);
}
