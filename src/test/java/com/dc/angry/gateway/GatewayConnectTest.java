/*
 * Job "connect with fallback": with HTTPS refused the gateway connects over DCDN, with DCDN
 * refused too over TCP (the handshake and sealed bodies of the stand-in server's TCP gateway);
 * with every route refused the connect fails, and a caller that waited on the running attempt
 * fails with it.
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.task.ITask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayConnectTest {

    private static String protocolOfEcho(IGatewayService gateway) throws Throwable {
        return JSON.parseObject(GatewayRun.await(gateway.distribute(
                GatewayDistributeTest.request("echo", "which", "{}"))).body).getString("protocol");
    }

    @Test
    public void httpsRefusedGoesOverDcdn() throws Throwable {
        assertEquals("DCDN", protocolOfEcho(GatewayRun.boot(-1, 0, 0)));
    }

    @Test
    public void httpsAndDcdnRefusedGoesOverTcp() throws Throwable {
        assertEquals("DCRPC", protocolOfEcho(GatewayRun.boot(-1, -1, 0)));
    }

    @Test
    public void everyRouteRefusedFailsTheConnectAndItsWaiters() throws Throwable {
        GatewayRun.boot(-1, -1, -1);
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        ITask<Unit> first = inner.checkGatewayConnection();
        ITask<Unit> waiter = inner.checkGatewayConnection();
        for (ITask<Unit> task : new ITask[]{first, waiter}) {
            try {
                GatewayRun.await(task);
                throw new AssertionError("connect must fail");
            } catch (Exception e) {
                assertTrue(e.toString(), e.toString().contains("GatewayConnect"));
            }
        }
        assertFalse(inner.isGatewayPrepared());
    }
}
