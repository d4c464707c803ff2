/*
 * Starts a GameServer whose "devicepush" handler records each request and answers through
 * DevicePush. It then points every gateway host in the SDK config at the server's HTTPS port and
 * boots the SDK through DispatcherServiceImpl. A hand-built DevicePushWrapperService supplies its
 * own device token, and its service fields are filled from the dispatcher. The test checks
 * notification status before and after notifications are disabled, then the JSON bodies that label
 * and role registration send. Finally it checks the error codes for a server refusal and for an
 * empty token.
 */
package com.dc.angry.abstraction.impl.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.DevicePush;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DevicePushWrapperServiceTest {
    /**
     * Requests in arrival order: index 0 is the label registration, index 1 the role registration.
     */
    private final List<GameServer.Request> seen = new ArrayList<>();
    /**
     * Read each time getDeviceToken runs, so emptying it later changes only the registrations that
     * follow.
     */
    private String token = "tok-1";

    /** What the task ends with (its value, "done" for null, or its error), running the main looper meanwhile. */
    private static Object run(ITask<?> task) throws InterruptedException {
        List<Object> out = new ArrayList<>();
        Tasker.from(task).await(v -> out.add(v == null ? "done" : v), out::add);
        // Up to 400 rounds of 50 ms (about 20 s). If nothing arrived, out.get(0) throws.
        for (int i = 0; i < 400 && out.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return out.get(0);
    }

    @Test
    public void registersTheTokenWithTheStandInServerAndReadsTheNotificationState() throws Exception {
        // the SDK from the config asset, its gateway on the stand-in server's HTTPS port
        GameServer.trustInThisJvm();
        GameServer server = GameServer.start(0, -1, -1);
        DevicePush devicePush = new DevicePush();
        // The request is recorded before DevicePush answers, so it is kept even when the handler's
        // reply is a failure.
        server.handle("devicepush", null, request -> {
            seen.add(request);
            return devicePush.handle(request);
        });
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        JSONObject config = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        // Walks every region, each of its routes and each route's hosts, so no host is left on its
        // configured port.
        for (Object region : config.getJSONObject("plugin_gateway_tcp").getJSONObject("config").getJSONArray("SDKRouteDatas")) {
            for (Object route : ((JSONObject) region).getJSONArray("routeList")) {
                for (Object host : ((JSONObject) route).getJSONArray("hostList")) {
                    ((JSONObject) host).put("default_port", server.httpsPort());
                }
            }
        }
        // The edited config is written back before the dispatcher loads, because onLoad reads this
        // text.
        KSecureValidation.GET()._rel_text = config.toJSONString();
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        // The proxy is set first, then onLoad and onServiceStart, the same order as
        // DispatcherServiceImplTest.
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();

        // a push plugin's service: the token from its provider, the fields from the SDK
        DevicePushWrapperService push = new DevicePushWrapperService() {
            @Override
            public ITask<String> getDeviceToken() {
                return Tasker.success(token);
            }
        };
        // The instance is built by hand, so each field the service uses is assigned from the
        // running dispatcher.
        push.mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        push.mPackagerService = ServiceFinderProxy.findService(IPackageService.class);
        push.mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService.class);
        push.mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        push.mUserService = ServiceFinderProxy.findService(IUserService.class);
        push.mDeviceService = ServiceFinderProxy.findService(IDeviceService.class);
        push.mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);

        // Notifications start enabled and report 1. After disabling them through the
        // NotificationManager shadow, the same call reports 2.
        assertEquals(1, run(push.checkNotificationStatus()));
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        assertEquals(2, run(push.checkNotificationStatus()));

        // Registration completes with null, which run turns into "done".
        assertEquals("done", run(push.registerLabelToService(Collections.singletonMap("vip", 3))));
        assertEquals("token/SaveToken", seen.get(0).httpPath);
        JSONObject body = JSON.parseObject(seen.get(0).body);
        assertEquals("tok-1", body.getString("token"));
        // The cert_key field carries the package service's app key, and device_id below carries
        // the SDK device id.
        assertEquals(push.mPackagerService.getAppKey(), body.getString("cert_key"));
        assertEquals(3, body.getJSONObject("label").getIntValue("vip"));

        IPayService.Role role = new IPayService.Role();
        role.roleId = "r-1";
        role.serverId = "s-1";
        assertEquals("done", run(push.registerRoleToService(role)));
        body = JSON.parseObject(seen.get(1).body);
        assertEquals("r-1", body.getString("role_id"));
        assertEquals(push.mDeviceService.getDcDeviceId(), body.getString("device_id"));

        // a refusal from the server is 912002; an empty token never leaves the device (912001, 815002)
        server.handle("devicepush", null, request -> GameServer.Reply.ok("{\"success\":false}"));
        assertEquals(912002, ((DcEx) run(push.registerRoleToService(role))).getCode());
        token = "";
        DcEx empty = (DcEx) run(push.registerLabelToService(Collections.singletonMap("vip", 3)));
        assertEquals(912001, empty.getCode());
        // The error also carries a plugin code, 815002, next to its own code 912001.
        assertEquals(Integer.valueOf(815002), empty.getPluginCode());
        server.stop();
    }
}
