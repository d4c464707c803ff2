package com.dc.angry.plugins.id_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/** Advertising id off the main thread, kept; refused on it while nothing is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleIDSDKTest {

    @Test
    public void advertisingIdOffTheMainThreadIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as in a fresh process: nothing cached yet (other tests of this run may have fetched it)
        Field cached = GoogleIDSDK.class.getDeclaredField("sGoogleId");
        cached.setAccessible(true);
        cached.set(null, "");
        try {
            GoogleIDSDK.getGoogleID(app);
            throw new AssertionError("the main thread must be refused");
        } catch (IllegalStateException expected) {
        }
        String id = Executors.newSingleThreadExecutor().submit(() -> GoogleIDSDK.getGoogleID(app)).get();
        assertFalse(id.isEmpty());
        assertEquals(id, GoogleIDSDK.getGoogleID(app));
    }
}
