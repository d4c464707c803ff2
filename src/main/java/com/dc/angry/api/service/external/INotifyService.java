/*
 * Sends named notifications with a platform and JSON params; observe receives those same three
 * values.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.arch.action.Action3;

public interface INotifyService {
    void notify(String name, String platform, JSONObject params);

    void observe(Action3<String, String, JSONObject> observer);
}
