/*
 * Fetches the remote SDK configuration from the gateway and keeps the parsed DCRemoteBean in
 * memory. getRemoteInfo builds the request, checks the response and, on success, stores the bean
 * and applies its network protection flag. Most getters answer from that cached bean when it
 * exists and fetch otherwise; getOaidSigns and getSplashConfig always fetch. onServiceStart waits
 * for protocol agreement and then the first gateway connection, so that one fetch fills the cache
 * early.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.api.bean.service.CommonCodeLikeData;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_libs_ksc.KSNetPlatform;
import com.dc.angry.utils.log.Agl;

import java.util.List;
import java.util.Map;

@ServiceProvider(IDCRemoteService.class)
public class DCRemoteService implements IDCRemoteService, IServiceLifecycle<Object> {
    /**
     * Key inside the response's data object whose value is itself a JSON string holding the
     * configuration.
     */
    public static final String CONFIGS = "configs";
    IPackageService mPackageService;
    IPackageInnerService mPackageInnerService;
    IGatewayInnerService mGatewayInnerService;
    IAndroidService mAndroidService;
    IGatewayService mGatewayService;
    /**
     * Null until a fetch parses successfully; each later successful fetch replaces it. A failed
     * fetch leaves the previous value in place.
     */
    private DCRemoteBean mDCRemoteBean;

    /**
     * Returns a failed task at once if either gateway service is missing. Otherwise the request
     * body carries the platform, game id and app key.
     */
    private ITask<DCRemoteBean> getRemoteInfo() {
        if (mGatewayService == null || mGatewayInnerService == null) {
            return Tasker.error(
                    IBaseGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(null, null, "get gatewayService error"));
        }

        IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
        String appKey = mPackageService.getAppKey();
        String curProductId = mPackageService.getGameId();
        // Both routes use the same HTTP path. Under a Traefik gateway the service is named in the
        // Api-Gateway-Path header and servicePath stays empty; otherwise it goes in servicePath.
        if (mGatewayInnerService.isTraefikGateway()) {
            info.servicePath = "";
            info.httpPath = "sdk/remote/getConfig";
            info.header.put("Api-Gateway-Path", "remote-config");
        } else {
            info.servicePath = "remote-config";
            info.httpPath = "sdk/remote/getConfig";
        }
        JSONObject be = new JSONObject();
        be.put("platform",
                KSNetPlatform.ANDROID);
        be.put("game", curProductId);
        be.put("app_key", appKey);
        info.setBody(be.toJSONString());
        // The response is checked in order: an empty body, an unparseable envelope, a non-success
        // code, and finally a configs string that parses to null. Each of these ends in
        // GATEWAY_RESPOND_ERROR, with the server's info text added where there is one.
        ITask<DCRemoteBean> task = Tasker.from(mGatewayService.distribute(info)).<DCRemoteBean>hookMap((gatewayRespondInfo, await) -> {
            if (!TextUtils.isEmpty(gatewayRespondInfo.body)) {
                CommonCodeLikeData response =
                        JSON.parseObject(gatewayRespondInfo.body, CommonCodeLikeData.class);
                if (response == null) {
                    String msg = "get remote config info failed, cause:parse body failed response == null. ";
                    Agl.e("DCRemoteService: %s",
                            msg);
                    await.onError(
                            IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null,
                                    msg));
                    return;
                }
                if (!response.isSuccess()) {
                    String msg = "get remote config info failed, cause: " + response.getInfo();
                    Agl.e("DCRemoteService: %s",
                            msg);
                    await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, msg));
                    return;
                }
                String configJson = response.getData().getString(CONFIGS);
                // The cache is assigned before the null check, so a configs value that parses to
                // null also clears any earlier cached bean.
                mDCRemoteBean = JSONObject.parseObject(configJson, DCRemoteBean.class);
                if (mDCRemoteBean != null) {
                    // The network protection flag is applied before success is signalled, so
                    // callers see it already set.
                    RemoteCompatUtil.setProtectNetwork(mDCRemoteBean.getEnbenc());
                    await.onSuccess(mDCRemoteBean);
                    Agl.i("DCRemoteService: get remote config info success");
                } else {
                    String msg = "get remote config info failed, cause: " + response.getInfo();
                    Agl.e("DCRemoteService: %s",
                            msg);
                    await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, msg));
                }
            } else {
                String msg = "get remote config info failed, cause:parse body failed gatewayRespondInfo.body.isEmpty";
                Agl.e("DCRemoteService: %s",
                        msg);
                await.onError(
                        IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null,
                                msg));
            }
        }).toTask();
        return task;
    }

    /**
     * Looks up this app's package name in the bean's package-to-signature map. A package with no
     * entry gives a successful task holding null.
     */
    @Override
    public ITask<String> getCurrentAppOaidSign() {
        Agl.i("OaidHelp getPackageName:%s",mAndroidService.getApplication().getPackageName());
        if (mDCRemoteBean != null) {
            return Tasker.success(mDCRemoteBean.getOaidSigns().get(mAndroidService.getApplication().getPackageName()));
        }
        return Tasker.from(getRemoteInfo()).map((b)-> b.getOaidSigns().get(mAndroidService.getApplication().getPackageName())).toTask();
    }

    @Override
    public ITask<Boolean> getEnbenc() {
        if (mDCRemoteBean != null) {
            return Tasker.success(mDCRemoteBean.getEnbenc());
        }
        return Tasker.from(getRemoteInfo()).map(DCRemoteBean::getEnbenc).toTask();
    }

    /**
     * Unlike the cached getters, this always goes to the network and refreshes the cache as a side
     * effect.
     */
    @Override
    public ITask<Map<String, String>> getOaidSigns() {
        return Tasker.from(getRemoteInfo()).map(DCRemoteBean::getOaidSigns).toTask();
    }

    @Override
    public ITask<String> getRegexUrl() {
        if (mDCRemoteBean != null) {
            return Tasker.success(mDCRemoteBean.getRegexUrl());
        }
        return Tasker.from(getRemoteInfo()).map(DCRemoteBean::getRegexUrl).toTask();
    }

    @Override
    public ITask<List<String>> getSigns() {
        if (mDCRemoteBean != null) {
            return Tasker.success(mDCRemoteBean.getSigns());
        }
        return Tasker.from(getRemoteInfo()).map(DCRemoteBean::getSigns).toTask();
    }

    @Override
    public ITask<Map<String, Object>> getSplashConfig() {
        return Tasker.from(getRemoteInfo()).map(DCRemoteBean::getSplashConfig).toTask();
    }







    @Override
    public void onServiceLoad(Object token) {
    }

    @Override
    public void onServiceStart() {
        // The monitor removes itself after its first onConnected, so the startup fetch runs at
        // most once for each protocol-agreed event. The fetch is run only for its side effect of
        // filling mDCRemoteBean.
        mAndroidService.getLifeCycle()
                .getOnAgreeProtocol()
                .subscribe(isFirstRun -> {
                    mGatewayInnerService.registerGatewayMonitor(
                            new IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor() {
                                @Override
                                public void onConnected() {
                                    getRemoteInfo().await(
                                            new Tasker.StubAwait <DCRemoteBean>());
                                    mGatewayInnerService.unregisterGatewayMonitor(this);
                                }
                            });
                });
    }

    @Override
    public void onServiceUnload() {
    }
}
