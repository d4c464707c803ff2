/*
 * Job "connect with fallback": with HTTPS refused the gateway connects over DCDN, with DCDN
 * refused too over TCP (the handshake and sealed bodies of the stand-in server's TCP gateway);
 * with every route refused the connect fails, a caller that waited on the running attempt fails
 * with it, and the network diagnosis runs: each configured gateway host is pinged and logged.
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.task.ITask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Each test boots the full SDK through GatewayRun.boot with ports in the order HTTPS, DCDN, TCP,
 * where 0 opens a listener and -1 leaves that route refusing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayConnectTest {

    private static String protocolOfEcho(IGatewayService gateway) throws Throwable {
        return JSON.parseObject(GatewayRun.await(gateway.distribute(
                GatewayDistributeTest.request("echo", "which", "{}"))).body).getString("protocol");
    }

    @Test
    public void httpsRefusedGoesOverDcdn() throws Throwable {
        // Only HTTPS refuses, so DCDN, the next route, carries the echo.
        assertEquals("DCDN", protocolOfEcho(GatewayRun.boot(-1, 0, 0)));
    }

    @Test
    public void httpsAndDcdnRefusedGoesOverTcp() throws Throwable {
        // The TCP route reports itself as "DCRPC" in the echo.
        assertEquals("DCRPC", protocolOfEcho(GatewayRun.boot(-1, -1, 0)));
    }

    @Test
    public void everyRouteRefusedFailsTheConnectAndItsWaitersThenDiagnoses() throws Throwable {
        GatewayRun.boot(-1, -1, -1);
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        // AKLogger's log field is static (set with a null target), and it must be replaced before
        // the connect starts so that the diagnosis lines are captured.
        Field log = AKLogger.class.getDeclaredField("log");
        log.setAccessible(true);
        log.set(null, Proxy.newProxyInstance(ILogService.class.getClassLoader(), new Class<?>[]{ILogService.class},
                (proxy, method, args) -> {
                    // args is null for methods with no arguments, so the guard keeps those calls
                    // from throwing.
                    if (args != null && String.valueOf(args[0]).startsWith("DIAGNOSIS(2)")) {
                        lines.add((String) args[0]);
                    }
                    return null;
                }));
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        // The second call is made before the first task is awaited, so it joins the attempt
        // already running and must fail along with it.
        ITask<Unit> first = inner.checkGatewayConnection();
        ITask<Unit> waiter = inner.checkGatewayConnection();
        for (ITask<Unit> task : new ITask[]{first, waiter}) {
            try {
                GatewayRun.await(task);
                // AssertionError is not an Exception, so it escapes the catch below and fails the
                // test when a task succeeds.
                throw new AssertionError("connect must fail");
            } catch (Exception e) {
                assertTrue(e.toString(), e.toString().contains("GatewayConnect"));
            }
        }
        assertFalse(inner.isGatewayPrepared());
        // The diagnosis runs after the failure is reported, so this polls for up to 200 × 50 ms =
        // 10 s until three lines have arrived.
        for (int i = 0; i < 200 && lines.size() < 3; i++) {
            Thread.sleep(50);
        }
        for (String protocol : new String[]{"HTTPS", "DCDN", "tcp"}) {
            // TCP hosts appear in the log as lowercase "tcp", while the other two protocols are
            // uppercase.
            assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains(" " + protocol + " 127.0.0.1:")));
        }
    }
}
