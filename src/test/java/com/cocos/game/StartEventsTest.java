/*
 * The start's init and launch events (InitEventDelegate, LaunchEventDelegate) and a
 * pay's events (PayEventDelegate, BigDataPayEventDelegate) reach the log plugin's tables. The app
 * starts from the manifest and the config asset; the pay goes through the pay service without a
 * logged-in user, which the pay checks for.
 */
package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_log.db.ILogDao;
import com.dc.angry.plugin_log.db.LogDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * Builds AppActivity, which starts the SDK, then makes one pay through the pay service registered
 * as "chuangku_oversea" with no logged-in user. It then polls the log plugin's "angry_event" and
 * "big_data" tables until every wanted event id and "pay_start" have arrived, and asserts each
 * one, so a failure names the missing id. The stored helper reads a table afresh on every call, so
 * the loop sees rows written in the meantime.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEventsTest {

    /**
     * Opens the LogDatabase for the named table and joins the content of every stored element into
     * one "[a, b, ...]" string, so a plain contains check finds an event anywhere in the table.
     */
    private static String stored(String table) {
        ILogDao dao = LogDatabase.getInstance(RuntimeEnvironment.getApplication(), table).getEventLogDao();
        return Arrays.toString(Arrays.stream(dao.getElements()).map(e -> e.content).toArray());
    }

    @Test
    public void startAndPayEventsReachTheLogService() throws Exception {
        GameLauncher.playsMedia();
        Robolectric.buildActivity(AppActivity.class).setup();
        IPayService.ClientProduct product = new IPayService.ClientProduct();
        product.productId = "com.demo.gem60";
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.serverId = "s1";
        // Blocks until the pay task ends; its outcome is not checked here, only the events it
        // logs.
        ServiceFinderProxy.findService(IPayService.class, "chuangku_oversea").pay(product, role, "", Collections.singletonMap("scene", "shop"))
                .await(new Tasker.StubAwait<>());

        // Each id keeps its JSON quotes, so a match must be the whole string value and not the
        // start of a longer id.
        String[] wanted = {"\"init_2000\"", "\"init_2001\"", "\"launch_3000\"", "\"launch_3001\"", "\"pay_1001\"", "\"pay_1999\""};
        // Up to 200 rounds of 25 ms (about 5 s), ending early once all ids and "pay_start" are
        // stored; the asserts below then report whatever is still missing.
        for (int i = 0; i < 200 && !(Arrays.stream(wanted).allMatch(stored("angry_event")::contains)
                && stored("big_data").contains("pay_start")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String events = stored("angry_event");
        for (String id : wanted) {
            assertTrue(id + " in " + events, events.contains(id));
        }
        assertTrue(stored("big_data"), stored("big_data").contains("pay_start"));
    }
}
