/*
 * Proxies ITask.await to the remote side. The awaiter is wrapped with a type that merges IAwait
 * with this task's first generic argument, so results are converted as that type.
 */
package com.dc.angry.cross.proxy.task;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.ITypeFactory;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteTask extends BaseRemoteProxy implements ITask {

    @Override
    public void await(IAwait await) {
        invoke("await", new IConverter.ToEngineData(ITypeFactory.merge(IAwait.class, currentType.getGenericTypes()[0]), await));
    }

}
