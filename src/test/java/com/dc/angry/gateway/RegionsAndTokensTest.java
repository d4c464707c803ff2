/*
 * Job "regions and tokens": the region list comes from the stand-in server's region router, the
 * connect keeps the region it chose as the current one, the IP recommendation stays empty without
 * IP priority, and without a Traefik token there is no bearer token and a new one is refused.
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionsAndTokensTest {

    @Test
    public void regionsComeFromTheRouterAndTokensFromTheConfig() throws Throwable {
        IGatewayService gateway = GatewayRun.boot(0, 0, 0);
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        GatewayRun.await(inner.checkGatewayConnection());
        assertEquals(Collections.singletonList("default"), GatewayRun.await(gateway.getRegionList()));
        assertEquals("default", gateway.getCurrentRegion().regionName);
        assertEquals(1, gateway.getLogicalRegionId());
        assertEquals("", gateway.getRegionInfoByIp().regionName);


        assertEquals("", inner.getAuthorizationToken());
        assertFalse(inner.isTraefikGateway());
        assertFalse(gateway.setTraefikToken("abc"));
    }
}
