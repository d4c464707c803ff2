/*
 * Hands out service holders: the default one, or one for a named group. Each can be had directly
 * or wrapped in a task.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.task.ITask;

public interface IDispatcherService {
    IServiceHolder getDefaultServiceContainer();

    ITask<IServiceHolder> getServiceContainerByLazy();

    ITask<IServiceHolder> getServiceContainerByLazy(String group);

    IServiceHolder getServiceContainerWithGroup(String group);
}
