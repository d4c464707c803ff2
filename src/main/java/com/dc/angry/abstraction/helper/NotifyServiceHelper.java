/*
 * After a first login, sends an "account_register_event" notification through INotifyService,
 * carrying the package name and the login result serialized to JSON. The service is looked up
 * under a class lock and cached. If it cannot be found, the call does nothing and the lookup is
 * tried again on the next call.
 */
package com.dc.angry.abstraction.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;

public class NotifyServiceHelper {
    private static INotifyService sINotifyService;

    public static void notifyRegister(ILoginHelper.LoginResultInfo loginResultInfo, String pkgName) {
        synchronized (NotifyServiceHelper.class) {
            if (sINotifyService == null) {
                sINotifyService = ServiceFinderProxy.findService(INotifyService.class);
            }
            // Only first logins are reported, and loginResultInfo must be non-null.
            if (sINotifyService != null && loginResultInfo.getFirstLoginTag()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platform", pkgName);
                jsonObject.put("userInfo", JSON.toJSONString(loginResultInfo));
                sINotifyService.notify("account_register_event", loginResultInfo.getServiceProvider(), jsonObject);
            }
        }
    }
}
