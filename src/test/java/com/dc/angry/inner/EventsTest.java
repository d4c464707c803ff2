/*
 * Checks event storage through IEventDaoHelper and that the external and internal event services
 * resolve to one object. It also checks that notify passes only some notifications on to an
 * IDcMonitor supplied at boot. Finally, it checks that cached role info survives a second boot and
 * fills in customer info.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventsTest {

    @Test
    public void eventsAreStoredReadAndDroppedAndGameInfoOutlivesARestart() {
        List<String> monitored = new ArrayList<>();
        // The IDcMonitor records arguments 1 and 2 of each call, joined by a space. Dispatching
        // onApplicationCreate lets the application-creation work run.
        InnerKit.boot(null, InnerKit.fake(IDcMonitor.class, (p, m, a) -> monitored.add(a[1] + " " + a[2])))
                .getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
        IEventDaoHelper events = ServiceFinderProxy.findService(IEventDaoHelper.class);
        // An empty store answers null, not an empty list.
        assertNull(events.getAllData());
        events.insertData("e1", "login", "{\"a\":1}", "100", "7");
        events.insertData("e2", "pay", "{}", "200", "7");
        // Rows come back in insertion order, so index 0 is "login" and index 1 is the one stamped
        // "200".
        List<IEventDaoHelper.EventInfo> stored = events.getAllData();
        assertEquals(2, stored.size());
        assertEquals("login", stored.get(0).eventName);
        assertEquals("{\"a\":1}", stored.get(0).jsonStr);
        assertEquals("200", stored.get(1).timeStamp);
        // After deleteTable the store answers null again, and a later insert still works.
        events.deleteTable();
        assertNull(events.getAllData());
        events.insertData("e3", "again", "{}", "300", "7");
        assertEquals("again", events.getAllData().get(0).eventName);

        // revertService unwraps the proxies, so assertSame shows that one implementation serves
        // both interfaces.
        assertSame(ServiceFinderProxy.<Object>revertService(ServiceFinderProxy.findService(IEventService.class)),
                ServiceFinderProxy.revertService(ServiceFinderProxy.findService(IEventInnerService.class)));
        // login-funnel notifications reach the monitor; others are not reported
        INotifyService notify = ServiceFinderProxy.findService(INotifyService.class);
        notify.notify("device_login_start", "Google", null);
        notify.notify("something_else", "", null);
        // Only device_login_start is reported, as event_9 with the platform lowercased from
        // "Google" to "google".
        assertEquals(List.of("event_9 {\"data\":{\"platform\":\"google\"},\"isRepeat\":true}"), monitored);

        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.roleName = "Hero";
        role.serverId = "s1";
        ServiceFinderProxy.findService(IGameInfoCacheService.class).cacheRoleInfo(role);
        // The second boot acts as a restart, and the role cached before it must still be readable.
        InnerKit.boot(null);
        IGameInfoCacheService cache = ServiceFinderProxy.findService(IGameInfoCacheService.class);
        assertEquals("Hero", cache.getCachedRoleInfo().roleName);
        // customer info is built from the role until some is stored; later roles update only their non-empty fields
        ICustomerService.CustomerInfo customer = cache.getCachedCustomerInfo();
        assertEquals("r1", customer.roleId);
        cache.cacheCustomerInfo(customer);
        role.roleName = "";
        role.serverId = "s2";
        cache.cacheRoleInfo(role);
        // The empty roleName leaves "Hero" in place, while the non-empty serverId replaces s1 with
        // s2.
        assertEquals("Hero", cache.getCachedCustomerInfo().roleName);
        assertEquals("s2", cache.getCachedCustomerInfo().serverId);
    }
}
