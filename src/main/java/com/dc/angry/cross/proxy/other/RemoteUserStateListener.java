/*
 * Forwards login and logout events to a remote listener under the same method names, each argument
 * paired with its type.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.ITypeFactory;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteUserStateListener extends BaseRemoteProxy implements IUserStateListener {

    @Override
    public void onLogin(AccessToken token) {
        this.invoke("onLogin",
                new IConverter.ToEngineData(ITypeFactory.from(AccessToken.class), token));
    }

    @Override
    public void onLogout(int code) {
        this.invoke("onLogout",
                new IConverter.ToEngineData(ITypeFactory.from(int.class), Integer.valueOf(code)));
    }
}
