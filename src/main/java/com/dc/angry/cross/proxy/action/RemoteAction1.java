/*
 * Forwards Action1.call to the remote function, each argument typed by the proxy's generic
 * argument at its position.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteAction1<T1> extends BaseRemoteProxy implements Action1<T1> {

    @Override
    public void call(T1 t1) {
        invoke("call", new IConverter.ToEngineData(currentType.getGenericTypes()[0], t1));
    }
}
