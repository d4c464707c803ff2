/*
 * Job "distribute": the gateway service the config loads connects to the stand-in server over
 * HTTPS; distribute and distributeWithConvert bring back the reply's header and body, a reply
 * whose Gw-Code is not 1 ends as a GatewayEx, and a request made while no requester is held waits
 * in the retry queue and goes out after the reconnect.
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayEx;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.arch.tuple.Tuple2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayDistributeTest {

    /**
     * Package-private and static so GatewayConnectTest can build its echo requests with it too.
     */
    static GatewayRequestInfo request(String servicePath, String httpPath, String body) {
        GatewayRequestInfo info = new GatewayRequestInfo();
        info.servicePath = servicePath;
        info.httpPath = httpPath;
        info.setBody(body);
        return info;
    }

    @Test
    public void distributeBringsBackHeaderAndBody() throws Throwable {
        IGatewayService gateway = GatewayRun.boot(0, 0, 0);
        // The echo body reflects the protocol used, the http_path and the raw request body.
        GatewayRespondInfo reply = GatewayRun.await(gateway.distribute(request("echo", "say/hello", "{\"word\":\"hi\"}")));
        JSONObject echo = JSON.parseObject(reply.body);
        assertEquals("HTTPS", echo.getString("protocol"));
        assertEquals("say/hello", echo.getString("http_path"));
        assertEquals("{\"word\":\"hi\"}", echo.getString("request"));

        // getItem2 holds the body parsed into the requested class, here a JSONObject.
        Tuple2<GatewayRespondInfo, JSONObject> converted = GatewayRun.await(
                ServiceFinderProxy.findService(IGatewayInnerService.class).distributeWithConvert(request("echo", "again", "{}"), JSONObject.class));
        assertEquals("again", converted.getItem2().getString("http_path"));

        try {
            // GatewayRun.await rethrows the task's own error, so the GatewayEx is caught directly
            // and its text carries the 404 code.
            GatewayRun.await(gateway.distribute(request("no_such_service", "x", "{}")));
            fail("a reply with Gw-Code 404 must fail");
        } catch (GatewayEx e) {
            assertTrue(e.toString(), e.toString().contains("404"));
        }
    }

    @Test
    public void requestWithoutRequesterWaitsForTheReconnect() throws Throwable {
        IGatewayService gateway = GatewayRun.boot(0, 0, 0);
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        // The connect must finish first, so that releaseRequester drops a requester that is
        // actually held.
        GatewayRun.await(inner.checkGatewayConnection());
        inner.releaseRequester();
        assertFalse(inner.isGatewayPrepared());
        // With no requester held, this request has to sit in the retry queue until the reconnect
        // sends it; the check below shows the reconnect ran.
        GatewayRespondInfo reply = GatewayRun.await(gateway.distribute(request("echo", "queued", "{}")));
        assertEquals("queued", JSON.parseObject(reply.body).getString("http_path"));
        assertTrue(inner.isGatewayPrepared());
    }
}
