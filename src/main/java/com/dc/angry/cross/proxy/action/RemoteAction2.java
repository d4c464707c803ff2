/*
 * Forwards Action2.call to the remote function, each argument typed by the proxy's generic
 * argument at its position.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteAction2<T1, T2> extends BaseRemoteProxy implements Action2<T1, T2> {

    @Override
    public void call(T1 t1, T2 t2) {
        invoke("call", new IConverter.ToEngineData(currentType.getGenericTypes()[0], t1), new IConverter.ToEngineData(currentType.getGenericTypes()[1], t2));
    }
}
