/*
 * Forwards web view events, a finished load, a clicked link and a JavaScript message, to a remote
 * listener, using each Java method name as the remote function name.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.base.proxy.IWebViewListener;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.ITypeFactory;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteWebViewListener extends BaseRemoteProxy implements IWebViewListener {

    @Override
    public void loadFinish(int code) {
        // The boxed code is tagged with int.class, so it is converted as an int.
        this.invoke("loadFinish",
                new IConverter.ToEngineData(ITypeFactory.from(int.class), Integer.valueOf(code)));
    }

    @Override
    public void onClickLink(String schemeUrl) {
        this.invoke("onClickLink",
                new IConverter.ToEngineData(ITypeFactory.from(String.class), schemeUrl));
    }

    @Override
    public void onJsMessage(String msg) {
        this.invoke("onJsMessage",
                new IConverter.ToEngineData(ITypeFactory.from(String.class), msg));
    }

}
