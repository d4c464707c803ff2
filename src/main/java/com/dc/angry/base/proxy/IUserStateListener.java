package com.dc.angry.base.proxy;

/** The game's listener for the user's login state. */
public interface IUserStateListener {
    void onLogin(AccessToken token);

    void onLogout(int code);

    class AccessToken {
        public String userId;
        public String token;
    }
}
