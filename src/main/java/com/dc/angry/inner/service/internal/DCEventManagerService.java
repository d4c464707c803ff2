/*
 * Turns app notifications about region lookup, device login and social login into monitor reports.
 * eventAction is registered with the notify service when the service starts, or when
 * addEventAction is called. For each notification it wraps the parameters, tags the platform, and
 * picks a fixed event code from the notification name.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.utils.log.Agl;

@ServiceProvider(IDCEventManagerService.class)
public class DCEventManagerService implements IDCEventManagerService , IServiceLifecycle<Object> {
    IDcMonitor dcMonitorService;
    INotifyService mNotifyService;

    /**
     * Returns without doing anything while dcMonitorService is unset. A null params becomes an
     * empty object, so "data" is always present.
     */
    private final Action3<String,String,JSONObject> eventAction = (notificationName, platform, params) -> {
        if (dcMonitorService == null)
            return;
        JSONObject eventParam = new JSONObject();
        if (params == null) {
            params = new JSONObject();
        }
        // params is stored by reference, so adding "platform" afterwards still shows up inside
        // "data". Example: platform "Google" and params {} produce
        // {"data":{"platform":"google"},"isRepeat":true}.
        eventParam.put("data", params);
        eventParam.put("isRepeat", true);
        if (!TextUtils.isEmpty(platform)) {
            params.put("platform", platform.toLowerCase());
        }

        Agl.d("event --> trackName DCeVENTmanagerService eventAction notificationName: %s", notificationName);
        //要对不同的上报点进行区分
        switch (notificationName) {
            case "region_get_start":
                dcMonitorService.doMonitor("获取用户中心路由开始", "event_7", eventParam);
                break;
            case "region_get_end":
                dcMonitorService.doMonitor("获取用户中心路由结束", "event_8", eventParam);
                break;
            case "device_login_start":
                dcMonitorService.doMonitor("设备号登陆开始", "event_9", eventParam);
                break;
            case "device_login_end":
                dcMonitorService.doMonitor("设备号登陆结束", "event_10", eventParam);
                break;
            case "social_login_start":
                dcMonitorService.doMonitor("社交账号登录开始", "event_11", eventParam);
                break;
            case "social_login_end":
                dcMonitorService.doMonitor("社交账号登录结束", "event_12", eventParam);
                break;
            default:
                break;
        }
    };

    @Override
    public void addEventAction() {
        addEventActionToNotifyService();
    }


    /**
     * Does nothing while mNotifyService is null, and this guard does not retry later.
     */
    private void addEventActionToNotifyService() {
        if (mNotifyService != null) {
            mNotifyService.observe(eventAction);
        }
    }

    @Override
    public void onServiceLoad(Object token) {
    }

    @Override
    public void onServiceStart() {
        addEventActionToNotifyService();
    }

    @Override
    public void onServiceUnload() {
    }
}
