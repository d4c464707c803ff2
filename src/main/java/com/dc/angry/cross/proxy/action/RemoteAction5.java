/*
 * Forwards Action5.call to the remote function, each argument typed by the proxy's generic
 * argument at its position.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteAction5<T1, T2, T3, T4, T5> extends BaseRemoteProxy implements Action5<T1, T2, T3, T4, T5> {

    @Override
    public void call(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) {
        invoke("call", new IConverter.ToEngineData(currentType.getGenericTypes()[0], t1), new IConverter.ToEngineData(currentType.getGenericTypes()[1], t2), new IConverter.ToEngineData(currentType.getGenericTypes()[2], t3), new IConverter.ToEngineData(currentType.getGenericTypes()[3], t4), new IConverter.ToEngineData(currentType.getGenericTypes()[4], t5));
    }
}
