/*
 * Gives the app's package and SDK identity and config, starts SDK initialization as tasks, and
 * holds settings such as engine language, event payload, GDPR permission and log environment.
 */
package com.dc.angry.api.service.external;

import java.util.Map;

import java.util.List;

import com.dc.angry.base.task.ITask;

import com.dc.angry.base.arch.AngryVoid;

public interface IPackageService {

    String getAppKey();

    String getGameId();

    String getRetailId();

    String getSdkVersion();

    /**
     * Answers a boxed Boolean and takes the super-interface name along with the service name.
     */
    Boolean isServiceExists(String superInterface, String serviceName);

    ITask<AngryVoid> initializeSDK();

    ITask<AngryVoid> initializeSDKWithMigrate(String serviceType);

    ITask<AngryVoid> initializeSDKWithMigrate2(String serviceType, String deviceId);

    List<String> getServiceProviders(String serviceName);

    String getPackageConfig();

    String getPayload();

    boolean isDebug();

    boolean provideExitUI();

    void cleanEventPayload();

    void setEngineLanguage(String engineLanguage);

    void setEventPayload(Map<String, Object> payload);

    void setGDPRPermission(Boolean isGDPREnable);

    void setLogEnv(String env);
}
