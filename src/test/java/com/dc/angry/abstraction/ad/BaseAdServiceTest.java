/*
 * Drives ExampleAdService against AdNetwork, whose set delay decides whether a load finishes
 * before its timeout. Each step goes through run, which awaits one task, advances the main looper
 * by a given time so the network's delayed callbacks fire, and returns the one value or error
 * emitted. The test follows one placement through create, a show before loading, load, show, a
 * second show, a reload, destroy and a fresh helper. It then follows a second placement whose
 * loads time out. Which helper comes back from each load shows when the service keeps its
 * per-placement helper and when it builds a new one.
 */
package com.dc.angry.abstraction.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_ad_example.ExampleAdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ad.AdNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseAdServiceTest {

    /** Awaits the task, lets the ad network's delays pass, and gives what the task emitted. */
    private static Object run(ITask<?> task, long waitMs) {
        List<Object> out = new ArrayList<>();
        Tasker.from(task).await(out::add, out::add);
        ShadowLooper.idleMainLooper(waitMs, TimeUnit.MILLISECONDS);
        // Exactly one result is required: none would mean the task was still pending after the
        // wait.
        assertEquals(1, out.size());
        return out.get(0);
    }

    @Test
    public void loadsShowsReportsAndDestroysAnAdThroughItsHelper() {
        // With a 1000 ms network delay and a 3000 ms load timeout, idling 1000 ms lets the load
        // finish in time.
        AdNetwork.setDelay(1000);
        ExampleAdService ads = new ExampleAdService(3000);
        String ref = ads.create("p1");
        assertEquals("p1", ref);
        assertFalse(ads.getStatus(ref));
        // A show before any load ends in error 903002.
        assertEquals(903002, ((DcEx) run(ads.show(ref), 0)).getCode());

        ExampleAdService.AdHelp help = (ExampleAdService.AdHelp) ((AdLoadReady) run(ads.load(ref, 3000), 1000)).getAdHelp();
        assertTrue(ads.getStatus(ref));
        assertNull(run(ads.show(ref), 1000));
        // After one successful show, showing the same placement again fails with a different code,
        // 903001.
        assertEquals(903001, ((DcEx) run(ads.show(ref), 0)).getCode());

        // the same placement with the defaulted type reuses the cached helper until destroy drops it
        assertEquals("p1", ads.createWithType("p1", ""));
        assertSame(help, ((AdLoadReady) run(ads.load(ref, 3000), 1000)).getAdHelp());
        ads.destroy(ref);
        // destroy reaches the helper's ad object, and the placement then reports not ready.
        assertTrue(help.ad.isDestroyed());
        assertFalse(ads.getStatus(ref));
        assertEquals("p1", ads.create("p1"));
        assertNotSame(help, ((AdLoadReady) run(ads.load(ref, 3000), 1000)).getAdHelp());

        // a load slower than the timeout ends with AdLoadTimeout, and the helper leaves the cache
        AdNetwork.setDelay(5000);
        assertEquals("p2", ads.create("p2"));
        // 5000 ms of network delay against a 3000 ms timeout: idling 3000 ms reaches the timeout
        // first, so the load emits AdLoadTimeout.
        AdLoadTimeout timeout = (AdLoadTimeout) run(ads.load("p2", 3000), 3000);
        assertEquals("p2", ads.create("p2"));
        // The second timed-out load carries a different helper, so the timed-out one was not
        // reused.
        assertNotSame(timeout.getAdHelp(), ((AdLoadTimeout) run(ads.load("p2", 3000), 3000)).getAdHelp());
    }
}
