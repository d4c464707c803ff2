/*
 * Issue 6, job 1's last step: when every route refuses, the connect fails and the network
 * diagnosis runs: each configured gateway host is pinged and its outcome logged.
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkDiagnosisTest {

    @Test
    public void failedConnectRunsTheDiagnosisOverEveryConfiguredHost() throws Throwable {
        GatewayRun.boot(-1, -1, -1);
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Field log = AKLogger.class.getDeclaredField("log");
        log.setAccessible(true);
        log.set(null, Proxy.newProxyInstance(ILogService.class.getClassLoader(), new Class<?>[]{ILogService.class},
                (proxy, method, args) -> {
                    if (args != null && String.valueOf(args[0]).startsWith("DIAGNOSIS(2)")) {
                        lines.add((String) args[0]);
                    }
                    return null;
                }));
        try {
            GatewayRun.await(ServiceFinderProxy.findService(IGatewayInnerService.class).checkGatewayConnection());
            throw new AssertionError("connect must fail");
        } catch (Exception expected) {
            // the diagnosis runs after the failure
        }
        for (int i = 0; i < 200 && lines.size() < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(lines.toString(), 3, lines.size());
        for (String protocol : new String[]{"HTTPS", "DCDN", "tcp"}) {
            assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains(" " + protocol + " 127.0.0.1:")));
        }
    }
}
