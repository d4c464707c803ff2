/*
 * IMigrateDataHelper. There is no earlier basic info to move, so migrateBaisicInfo succeeds at
 * once. migrateCache takes the events left in the local event store, sends each through
 * IDcMonitor when asked (label = event name, JSON body from the stored text), then drops the
 * store; a failure becomes MigrateDataException 810004.
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.List;

@ServiceProvider(IMigrateDataHelper.class)
public class MigrateDataHelper implements IMigrateDataHelper, IServiceLifecycle<Object> {
    IDcMonitor monitor;
    IDeviceService deviceService;
    IPackageInnerService packageInnerService;
    ILoginHelper loginHelper;
    IUserService userService;
    IEventDaoHelper eventDaoHelper;

    @Override
    public void onServiceLoad(Object config) {
    }

    @Override
    public void onServiceStart() {
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public ITask<AngryVoid> migrateBaisicInfo() {
        return Tasker.success(AngryVoid.instance);
    }

    @Override
    public ITask<AngryVoid> migrateCache(String serviceType, boolean sendEvents) {
        return Tasker.just(() -> {
            try {
                List<IEventDaoHelper.EventInfo> events = eventDaoHelper.getAllData();
                if (events != null) {
                    if (sendEvents) {
                        for (IEventDaoHelper.EventInfo event : events) {
                            monitor.doMonitor(event.eventName, event.eventId, JSON.parseObject(event.jsonStr));
                        }
                    }
                    eventDaoHelper.deleteTable();
                }
                return AngryVoid.instance;
            } catch (RuntimeException e) {
                throw new MigrateDataException(810004, "migrate cache failed: " + e.getMessage(), e);
            }
        }).toTask();
    }
}
