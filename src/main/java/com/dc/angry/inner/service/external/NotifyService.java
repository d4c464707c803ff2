/*
 * INotifyService: a notification (name, platform, params) is handed to every observer, in the
 * order they registered, on the calling thread.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@ServiceProvider(INotifyService.class)
public class NotifyService implements INotifyService {
    private final List<Action3<String, String, JSONObject>> mObservers = new CopyOnWriteArrayList<>();

    @Override
    public void notify(String name, String platform, JSONObject params) {
        for (Action3<String, String, JSONObject> observer : mObservers) {
            observer.call(name, platform, params);
        }
    }

    @Override
    public void observe(Action3<String, String, JSONObject> observer) {
        mObservers.add(observer);
    }
}
