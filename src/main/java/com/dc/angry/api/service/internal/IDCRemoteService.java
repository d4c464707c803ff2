/*
 * The remote SDK configuration fetched through the gateway: OAID certificate signs (all, or the
 * one of this app), the network-protection flag, the URL pattern and signs, and the splash
 * configuration.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

public interface IDCRemoteService {
    ITask<String> getCurrentAppOaidSign();

    ITask<Boolean> getEnbenc();

    ITask<Map<String, String>> getOaidSigns();

    ITask<String> getRegexUrl();

    ITask<List<String>> getSigns();

    ITask<Map<String, Object>> getSplashConfig();
}
