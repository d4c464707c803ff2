/*
 * Job "start": AngryApplication boots the SDK from the config asset, StartupActivity routes a
 * launcher start to AppActivity (straight, or through the protocol on mainland devices; a reopen on
 * a running task finishes at once), and AppActivity forwards its lifecycle and back press.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.inner.service.external.DeviceService;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test builds StartupActivity from a launcher intent and checks through Robolectric's shadows
 * which activity it started and whether it finished. The SDK lives on across tests in one process,
 * so freshProcess clears its current activity first, and every test that changes the device config
 * restores the non-mainland config in a finally block. The mainland tests drive the protocol
 * AlertDialog's buttons, and the decline test turns the process exit into an exception so it can
 * be asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the controller before setup, so a test can still change the activity's shadow, as
     * with setIsTaskRoot, before it is created.
     */
    private static ActivityController<StartupActivity> launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        return Robolectric.buildActivity(StartupActivity.class, intent);
    }

    /**
     * Gets the DeviceService behind the finder and reloads it with a new Config; mainland and
     * careExit are its first two values, and the last two stay null and false.
     */
    private static void setMainland(boolean mainland, boolean careExit) {
        DeviceService device = ServiceFinderProxy.revertService(ServiceFinderProxy.findService(IDeviceInnerService.class));
        device.onServiceLoad(new DeviceService.Config(mainland, careExit, null, false));
    }

    @Before
    public void freshProcess() {
        GameLauncher.playsMedia();
        // The SDK outlives each test's activities; a fresh process holds no game activity yet.
        ServiceFinderProxy.findService(IAndroidService.class).initActivity(null);
    }

    @Test
    public void launcherStartEntersTheGame() {
        assertEquals("100", ServiceFinderProxy.findService(IPackageService.class).getGameId());
        assertFalse(PreferManager.get("dc_system_local", "").isEmpty());

        StartupActivity startup = launcher().setup().get();
        // Runs the work StartupActivity posted, so the start of AppActivity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(startup).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // Reopened from the launcher on a running task: it finishes at once and starts nothing.
        ActivityController<StartupActivity> again = launcher();
        // Set before setup, so onCreate already sees a task that is running.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        assertTrue(again.get().isFinishing());
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void mainlandAcceptsTheProtocol() {
        setMainland(true, false);
        try {
            StartupActivity startup = launcher().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // With mainland on, the route stops at the protocol dialog, and nothing has been
            // started until it is accepted.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(ServiceFinderProxy.findService(IProtocolService.class));
            assertNull(shadowOf(startup).peekNextStartedActivity());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AppActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        } finally {
            setMainland(false, false);
        }
    }

    @Test
    public void mainlandDeclineExits() {
        setMainland(true, false);
        // AppUtils.exitApp ends the process: a security manager turns that into an exception here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            StartupActivity startup = launcher().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            try {
                // The exit runs inside the posted decline work, so the SecurityException comes out
                // of idle; if idle returns normally, the app did not exit.
                shadowOf(Looper.getMainLooper()).idle();
                fail("declining did not exit");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
            assertNull(shadowOf(startup).getNextStartedActivity());
        } finally {
            // Reset even when an assertion fails, so later tests in this JVM can exit and start as
            // non-mainland.
            System.setSecurityManager(null);
            setMainland(false, false);
        }
    }

    @Test
    public void appActivityForwardsItsLifecycle() {
        List<String> seen = new ArrayList<>();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        // Subscribed before the activity is built, so the resume that setup drives is caught.
        android.getLifeCycle().getOnResume().subscribe(() -> seen.add("resume"));
        android.getLifeCycle().getOnStop().subscribe(() -> seen.add("stop"));
        ServiceFinderProxy.findService(INotifyService.class).observe((name, platform, params) -> seen.add(name));

        // With careExit on, the back press below must leave AppActivity running and reach the
        // notify observer as "app_key_event".
        setMainland(false, true);
        try {
            ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
            // freshProcess set this to null, so equality shows AppActivity registered itself while
            // it was being created.
            assertEquals(app.get(), android.getActivity());
            app.get().onBackPressed();
            assertFalse(app.get().isFinishing());
            // Pause, then stop, is enough to fire the stop event; the activity is not destroyed.
            app.pause().stop();
        } finally {
            setMainland(false, false);
        }
        assertTrue(seen.toString(), seen.contains("resume") && seen.contains("app_key_event") && seen.contains("stop"));
    }
}
