/*
 * Forwards each IAwait callback to the remote side by invoking the method of the same name through
 * BaseRemoteProxy. The argument is wrapped in ToEngineData, tagged with its declared type.
 */
package com.dc.angry.cross.proxy.task;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteAwait<T> extends BaseRemoteProxy implements IAwait<T> {

    @Override
    public void onError(Throwable e) {
        invoke("onError", new IConverter.ToEngineData(Throwable.class, e));
    }

    @Override
    public void onSubscribe(IDisposable disposable) {
        invoke("onSubscribe", new IConverter.ToEngineData(IDisposable.class, disposable));
    }

    @Override
    public void onSuccess(T rst) {
        // The type of the success value is the proxy's first generic argument, so currentType must
        // carry at least one.
        invoke("onSuccess", new IConverter.ToEngineData(currentType.getGenericTypes()[0], rst));
    }
}
