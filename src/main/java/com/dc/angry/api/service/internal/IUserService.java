/*
 * The signed-in users of this session: the game user (uid, game token, refresh token) made by the
 * login helper, and the own-account ("longe") user of the user centre, which is kept across
 * launches. UnregisterUserInfo is the account waiting for deletion after an unregister request.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.ILoginService;

public interface IUserService {
    boolean isGameUserLogin();

    boolean isLongeUserLogin();

    String getGWToken();

    String getLongeToken();

    String getUserId();

    ILoginService.UserInfo getGameUserInfo();

    ILoginService.UserInfo getLongeUserInfo();

    void updateGameUserInfo(ILoginService.UserInfo userInfo);

    void updateLongeUserInfo(ILoginService.UserInfo userInfo);

    void updateUnregisterUserInfo(UnregisterUserInfo unregisterUserInfo);

    UnregisterUserInfo getUnregisterUserInfo();

    boolean isCurrentUnregisterUser();

    void cleanUserCache();

    void userLogout(boolean killProcess);

    class UnregisterUserInfo {
        private final String token;
        private final String provider;
        private final boolean isTourist;

        public UnregisterUserInfo(String token, String provider, boolean isTourist) {
            this.token = token;
            this.provider = provider;
            this.isTourist = isTourist;
        }

        public String getToken() {
            return token;
        }

        public String getProvider() {
            return provider;
        }

        public boolean isTourist() {
            return isTourist;
        }
    }
    void updateGWToken(String token);
}
