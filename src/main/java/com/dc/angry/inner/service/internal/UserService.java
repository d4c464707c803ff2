/*
 * IUserService: the game user lives for the session only, its token (the gateway token) renewed
 * by the gateway's Gw-Token header; the own-account user is also saved in the preference
 * "longe_login_user_info" (as JSON) and read back on the next launch.
 * userLogout ends the game session and, when asked, the app.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(IUserService.class)
public class UserService implements IUserService {
    /**
     * Key under which the own-account user is kept as fastjson text; it survives restarts until
     * cleanUserCache removes it.
     */
    private static final String LONGE_USER_KEY = "longe_login_user_info";

    ILoginHelper mLoginHelper;

    /**
     * Session-only game user: it stays null until updateGameUserInfo is called and is never
     * written to preferences.
     */
    private ILoginService.UserInfo mGameUserInfo;
    /**
     * Seeded from the game user's token and replaceable through updateGWToken; a later
     * updateGameUserInfo overwrites any renewed value, and null clears it.
     */
    private String mGWToken;
    /**
     * Set through updateUnregisterUserInfo and cleared whenever an own account is saved, so
     * storing an account ends the unregistered state.
     */
    private UnregisterUserInfo mUnregisterUserInfo;

    @Override
    public boolean isGameUserLogin() {
        // A user object whose token is null or empty counts as not logged in.
        return mGameUserInfo != null && !TextUtils.isEmpty(mGameUserInfo.getToken());
    }

    @Override
    public boolean isLongeUserLogin() {
        ILoginService.UserInfo info = getLongeUserInfo();
        return info != null && !TextUtils.isEmpty(info.getToken());
    }

    @Override
    public String getGWToken() {
        return mGWToken;
    }

    @Override
    public void updateGWToken(String token) {
        mGWToken = token;
    }

    @Override
    public String getLongeToken() {
        ILoginService.UserInfo info = getLongeUserInfo();
        return info == null ? null : info.getToken();
    }

    @Override
    public String getUserId() {
        // Gives an empty string rather than null when no game user is held.
        return mGameUserInfo == null ? "" : mGameUserInfo.getUid();
    }

    @Override
    public ILoginService.UserInfo getGameUserInfo() {
        return mGameUserInfo;
    }

    @Override
    public ILoginService.UserInfo getLongeUserInfo() {
        // Parses the preference on every call, so each call yields a fresh object; edits to it are
        // not stored unless passed back to updateLongeUserInfo.
        String json = PreferManager.get(LONGE_USER_KEY, "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, ILoginService.UserInfo.class);
    }

    @Override
    public void updateGameUserInfo(ILoginService.UserInfo userInfo) {
        mGameUserInfo = userInfo;
        mGWToken = userInfo == null ? null : userInfo.getToken();
    }

    @Override
    public void updateLongeUserInfo(ILoginService.UserInfo userInfo) {
        PreferManager.set(LONGE_USER_KEY, JSON.toJSONString(userInfo));
        mUnregisterUserInfo = null;
    }

    @Override
    public void updateUnregisterUserInfo(UnregisterUserInfo unregisterUserInfo) {
        mUnregisterUserInfo = unregisterUserInfo;
    }

    @Override
    public UnregisterUserInfo getUnregisterUserInfo() {
        return mUnregisterUserInfo;
    }

    @Override
    public boolean isCurrentUnregisterUser() {
        return mUnregisterUserInfo != null;
    }

    @Override
    public void cleanUserCache() {
        updateGameUserInfo(null);
        // Clears the session user, its gateway token and the stored account, but leaves any
        // unregistered-user info in place.
        PreferManager.remove(LONGE_USER_KEY, "");
    }

    @Override
    public void userLogout(boolean killProcess) {
        // Only the session user and gateway token are dropped; the stored own account remains, so
        // isLongeUserLogin can still be true afterwards.
        updateGameUserInfo(null);
        if (killProcess) {
            AppUtils.exitApp();
        }
    }
}
