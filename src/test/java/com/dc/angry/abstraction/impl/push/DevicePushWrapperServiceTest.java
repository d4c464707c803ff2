package com.dc.angry.abstraction.impl.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.DevicePush;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DevicePushWrapperServiceTest {
    private final Map<String, Object> answers = new HashMap<>();
    private final GameServer server = new GameServer();
    private final List<GameServer.Request> seen = new ArrayList<>();
    private String token = "tok-1";

    /** The SDK service of that type, answering each getter from answers by its name. */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> answers.get(m.getName()));
    }

    /** A gateway that hands each request to the stand-in server in this process. */
    private IGatewayService gateway() {
        return (IGatewayService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IGatewayService.class}, (p, m, a) -> {
            IBaseGatewayService.GatewayRequestInfo info = (IBaseGatewayService.GatewayRequestInfo) a[0];
            GameServer.Request request = new GameServer.Request("HTTPS", info.servicePath, info.httpPath, info.header,
                    new String(info.getBodyByte(), StandardCharsets.UTF_8));
            seen.add(request);
            IBaseGatewayService.GatewayRespondInfo respond = new IBaseGatewayService.GatewayRespondInfo();
            respond.body = server.answer(request).body;
            return Tasker.success(respond);
        });
    }

    private static Object run(ITask<?> task) {
        List<Object> out = new ArrayList<>();
        Tasker.from(task).await(out::add, out::add);
        return out.get(0);
    }

    @Test
    public void registersTheTokenWithTheStandInServerAndReadsTheNotificationState() {
        DevicePush.install(server);
        answers.put("getApplication", RuntimeEnvironment.getApplication());
        answers.put("getGameId", "108");
        answers.put("getAppKey", "key-1");
        answers.put("getRetailId", "1");
        answers.put("getPackageName", "com.example.game");
        answers.put("getEngineLanguage", "en");
        answers.put("getGameRegionId", "");
        answers.put("getUserId", "u-1");
        answers.put("getDcDeviceId", "d-1");
        DevicePushWrapperService push = new DevicePushWrapperService() {
            @Override
            public ITask<String> getDeviceToken() {
                return Tasker.success(token);
            }
        };
        push.mAndroidService = fake(IAndroidService.class);
        push.mPackagerService = fake(IPackageService.class);
        push.mPackageInnerService = fake(IPackageInnerService.class);
        push.mGatewayInnerService = fake(IGatewayInnerService.class);
        push.mUserService = fake(IUserService.class);
        push.mDeviceService = fake(IDeviceService.class);
        push.mGatewayService = gateway();

        assertEquals(1, run(push.checkNotificationStatus()));
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        assertEquals(2, run(push.checkNotificationStatus()));

        // by label map: game 108 registers under the package name
        assertNull(run(push.registerLabelToService(Collections.singletonMap("vip", 3))));
        JSONObject body = JSON.parseObject(seen.get(0).body);
        assertEquals("token/SaveToken", seen.get(0).httpPath);
        assertEquals("tok-1", body.getString("token"));
        assertEquals("com.example.game", body.getString("cert_key"));

        // by game role: app_id falls back to the role's label
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r-1";
        role.serverId = "s-1";
        role.label = "eu";
        answers.put("getGameId", "7");
        assertNull(run(push.registerRoleToService(role)));
        body = JSON.parseObject(seen.get(1).body);
        assertEquals("devicepush", seen.get(1).servicePath);
        assertEquals("key-1", body.getString("cert_key"));
        assertEquals("eu", body.getString("app_id"));
        assertEquals("d-1", body.getString("device_id"));

        // the server refuses a registration without a cert key (912002); an empty token never leaves (912001)
        answers.put("getAppKey", "");
        assertEquals(912002, ((DcEx) run(push.registerRoleToService(role))).getCode());
        token = "";
        DcEx empty = (DcEx) run(push.registerRoleToService(role));
        assertEquals(912001, empty.getCode());
        assertEquals(Integer.valueOf(815002), empty.getPluginCode());
        assertEquals(3, seen.size());
    }
}
