package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

public interface IAppsFlyer {
    /** The AppsFlyer id of this install. */
    String getAfId();

    ITask<String> getAfPreInstalled();
}
