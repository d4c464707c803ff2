/*
 * Forwards push connection events to a remote listener, sending each callback by its method name
 * with every argument tagged by its declared type for conversion.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.base.proxy.IPushListener;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.ITypeFactory;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemotePushListener extends BaseRemoteProxy implements IPushListener {

    @Override
    public void onConnect() {
        // With no arguments, an empty string array is sent.
        this.invoke("onConnect");
    }

    @Override
    public void onDisconnect(PushErrInfo errInfo) {
        this.invoke("onDisconnect",
                new IConverter.ToEngineData(ITypeFactory.from(PushErrInfo.class), errInfo));
    }

    @Override
    public void onRespond(String msgJson) {
        this.invoke("onRespond",
                new IConverter.ToEngineData(ITypeFactory.from(String.class), msgJson));
    }

}
