/*
 * Callbacks for a web view's load result, link clicks and script messages.
 */
package com.dc.angry.base.proxy;

public interface IWebViewListener {
    void loadFinish(int code);

    void onClickLink(String schemeUrl);

    void onJsMessage(String msg);
}
