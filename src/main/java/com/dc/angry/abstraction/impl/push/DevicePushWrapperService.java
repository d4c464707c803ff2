/*
 * Registers this device's push token with the devicepush gateway service, either under a label map
 * or under a game role, and reports whether app notifications are enabled. Both register methods
 * validate input, get the token from getDeviceToken, build a JSON body and send it through
 * mGatewayService.distribute. They then map the outcome to a DEVICE_PUSH_* error or a null
 * success. The public service fields are shared by all methods and are dereferenced without null
 * checks.
 */
package com.dc.angry.abstraction.impl.push;

import static com.dc.angry.api.service.external.IDevicePushService.DevicePushExFactory.DEVICE_PUSH_ERROR;
import static com.dc.angry.api.service.external.IDevicePushService.DevicePushExFactory.DEVICE_PUSH_UNKNOWN_ERROR;
import static com.dc.angry.api.service.external.IDevicePushService.DevicePushExFactory.DEVICE_PUSH_USER_CENTER_ERROR;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.bean.service.StatLikeDataBody;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.external.IDevicePushService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.utils.common.MapUtils;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//
// 注册设备推送服务
public abstract class DevicePushWrapperService implements IDevicePushService {

    /**
     * Game ids whose push certificate key is the package name instead of the app key; both
     * register methods compare getGameId against them by exact string equality.
     */
    private static final List<String> sPushCertKeyUsePackageGame;
    static {
        //需要使用package name做为推送证书key的游戏对应的gameId
        sPushCertKeyUsePackageGame = new ArrayList<>();
        sPushCertKeyUsePackageGame.add("104");
        sPushCertKeyUsePackageGame.add("108");
        sPushCertKeyUsePackageGame.add("1563952224");
        sPushCertKeyUsePackageGame.add("116");
        sPushCertKeyUsePackageGame.add("6");
    }
    /**
     * None of these are assigned in this class; they must be set before checkNotificationStatus or
     * either register method runs.
     */
    public IAndroidService mAndroidService;
    public IGatewayService mGatewayService;
    public IPackageService mPackagerService;
    public IPackageInnerService mPackageInnerService;
    public IUserService mUserService;
    public IDeviceService mDeviceService;
    public IGatewayInnerService mGatewayInnerService;
    

    @Override
    public ITask<Integer> checkNotificationStatus() {
        // Maps the system notification setting to 1 when enabled and 2 when disabled, evaluated in
        // the task's map step.
        return Tasker.empty().map(v-> {
            boolean b = NotificationManagerCompat.from(mAndroidService.getApplication()).areNotificationsEnabled();
            return b ? 1 : 2;
        }).toTask();
    }

    @Override
    public ITask<Void> registerLabelToService(Map<String, Object> labélé) {
        // A null or empty label map fails at once with code 815001, without fetching the token or
        // contacting the gateway.
        if (labélé == null || labélé.isEmpty()) {
            return Tasker.error(DEVICE_PUSH_ERROR.create(Integer.valueOf(815001)));
        }
        return Tasker.from(this.getDeviceToken())
                .<Void>hookMap((deviceToken, await) -> {
                    // TextUtils.isEmpty covers both null and "", so a missing token ends the task
                    // with code 815002.
                    if (TextUtils.isEmpty(deviceToken)) {
                        await.onError(DEVICE_PUSH_ERROR.create(null,Integer.valueOf(815002),(String)"token is empty..."));
                        return;
                    }
                    AKLogger.info("device push get token success, token: " + deviceToken);
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("lang",this.mPackageInnerService.getEngineLanguage());
                    paramJson.put("label", labélé);
                    String gameId = mPackagerService.getGameId();
                    String appKey = mPackagerService.getAppKey();
                    String packageName = mPackageInnerService.getPackageName();
                    // Example: for gameId "108" the cert_key sent is the package name; for an id
                    // not in the list it stays the app key.
                    if (sPushCertKeyUsePackageGame.contains(gameId)){
                        appKey = packageName;
                    }
                    Agl.i("DevicePushWrapperService registerLabelToService certKey:%s",appKey);
                    paramJson.put("cert_key", appKey);
                    paramJson.put("token", deviceToken);
                    // Posts the body to the token/SaveToken path of the devicepush service.
                    IBaseGatewayService.GatewayRequestInfo requestInfo = new IBaseGatewayService.GatewayRequestInfo();
                    requestInfo.servicePath = "devicepush";
                    requestInfo.httpPath = "token/SaveToken";
                    requestInfo.setBody(paramJson.toJSONString());
                    mGatewayService.distribute(requestInfo).await(new IAwait<IBaseGatewayService.GatewayRespondInfo>() {
                        @Override
                        public void onError(Throwable e) {
                            // Gateway failures keep their plugin code and message as a user-center
                            // error; any other throwable is wrapped as an unknown error.
                            if (e instanceof IBaseGatewayService.GatewayEx) {
                                IBaseGatewayService.GatewayEx ex = (IBaseGatewayService.GatewayEx) e;
                                await.onError(DEVICE_PUSH_USER_CENTER_ERROR.create(e,ex.getPluginCode(),ex.getPluginMessage()));
                                return;
                            }
                            await.onError(DEVICE_PUSH_UNKNOWN_ERROR.create(e));
                        }

                        @Override
                        public void onSubscribe(IDisposable disposable) {

                        }

                        @Override
                        public void onSuccess(IBaseGatewayService.GatewayRespondInfo gatewayRespondInfo) {
                            AKLogger.info("device push register success!");
                            // A transport success is not enough: the body must parse to a
                            // StatLikeDataBody whose isSuccess is true. Otherwise the whole
                            // response is serialized into the error message.
                            StatLikeDataBody dataBody = MapUtils.INSTANCE.convertJsonToObject(gatewayRespondInfo.body, StatLikeDataBody.class);
                            if (dataBody == null || !dataBody.isSuccess()) {
                                AKLogger.info("device push register failed, info: " + JSON.toJSONString(gatewayRespondInfo));
                                await.onError(DEVICE_PUSH_USER_CENTER_ERROR.create(null,null,JSON.toJSONString(gatewayRespondInfo)));
                                return;
                            }
                            // Completes with null because the task carries no value.
                            await.onSuccess(null);
                        }
                    });
                }).toTask();
    }


    @Override
    @Deprecated
    public void unregister() { }
    
    @Override
    public ITask<Void> registerRoleToService(IPayService.Role role) {
        // The role, its roleId and its serverId are all required; missing any gives the same
        // 815001 error as an empty label map, before the token is fetched.
        if (role == null || TextUtils.isEmpty(role.roleId) || TextUtils.isEmpty(role.serverId)) {
            return Tasker.error(DEVICE_PUSH_ERROR.create(Integer.valueOf(815001)));
        }
        return Tasker.from(this.getDeviceToken())
                .<Void>hookMap((deviceToken, await) -> {
                    if (TextUtils.isEmpty(deviceToken)) {
                        await.onError(DEVICE_PUSH_ERROR.create(null,Integer.valueOf(815002),(String)"token is empty..."));
                        return;
                    }
                    AKLogger.info("device push get token success, token: " + deviceToken);
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("act_id", 1435);
                    paramJson.put("role_id", role.roleId);
                    paramJson.put("server_id", role.serverId);
                    String gameId = mPackagerService.getGameId();
                    String appKey = mPackagerService.getAppKey();
                    String packageName = mPackageInnerService.getPackageName();
                    if (sPushCertKeyUsePackageGame.contains(gameId)){
                        appKey = packageName;
                    }
                    Agl.i("DevicePushWrapperService registerRoleToService certKey:%s",appKey);
                    paramJson.put("cert_key", appKey);
                    // Besides the role ids, the body carries retail, region, language, user and
                    // device identifiers and an empty extra field.
                    paramJson.put("retail_id", mPackagerService.getRetailId());
                    String appId = mGatewayInnerService.getGameRegionId();
                    // app_id prefers the game region id and falls back to role.label when that is
                    // null or empty; for example, region "" with label "eu" sends "eu".
                    paramJson.put("app_id", TextUtils.isEmpty(appId) ? role.label : appId);
                    paramJson.put("lang", this.mPackageInnerService.getEngineLanguage());
                    paramJson.put("u_id", mUserService.getUserId());
                    paramJson.put("extra", "");
                    paramJson.put("token", deviceToken);
                    paramJson.put("device_id", mDeviceService.getDcDeviceId());
                    IBaseGatewayService.GatewayRequestInfo requestInfo = new IBaseGatewayService.GatewayRequestInfo();
                    requestInfo.servicePath = "devicepush";
                    // Role registration goes to the device_push path of the same devicepush
                    // service.
                    requestInfo.httpPath = "/device_push";
                    requestInfo.setBody(paramJson.toJSONString());
                    mGatewayService.distribute(requestInfo).await(new IAwait<IBaseGatewayService.GatewayRespondInfo>() {
                        @Override
                        public void onError(Throwable e) {
                            // Same error mapping as registerLabelToService: gateway errors keep
                            // their plugin code and message, and everything else becomes an
                            // unknown error.
                            if (e instanceof IBaseGatewayService.GatewayEx) {
                                IBaseGatewayService.GatewayEx ex = (IBaseGatewayService.GatewayEx) e;
                                await.onError(DEVICE_PUSH_USER_CENTER_ERROR.create(e,ex.getPluginCode(),ex.getPluginMessage()));
                                return;
                            }
                            await.onError(DEVICE_PUSH_UNKNOWN_ERROR.create(e));
                        }

                        @Override
                        public void onSubscribe(IDisposable disposable) {

                        }

                        @Override
                        public void onSuccess(IBaseGatewayService.GatewayRespondInfo gatewayRespondInfo) {
                            AKLogger.info("device push register success!");
                            // Same acceptance rule as the label registration: a null or
                            // unsuccessful parsed body fails the task with the serialized
                            // response.
                            StatLikeDataBody dataBody = MapUtils.INSTANCE.convertJsonToObject(gatewayRespondInfo.body, StatLikeDataBody.class);
                            if (dataBody == null || !dataBody.isSuccess()) {
                                AKLogger.info("device push register failed, info: " + JSON.toJSONString(gatewayRespondInfo));
                                await.onError(DEVICE_PUSH_USER_CENTER_ERROR.create(null,null,JSON.toJSONString(gatewayRespondInfo)));
                                return;
                            }
                            await.onSuccess(null);
                        }
                    }); 
                }).toTask();
    }
}
