package com.dc.angry.base.proxy;

/** The game's listener for a push connection. */
public interface IPushListener {
    void onConnect();

    void onDisconnect(PushErrInfo errInfo);

    void onRespond(String msgJson);

    class PushErrInfo {
        public int code;
        public String message;
    }
}
