/*
 * Boots the SDK, takes its activity and goes through the utility service: dialog buttons, asset
 * copy, MD5 of a file, URL and settings intents, APK install and vibration. Robolectric shadows
 * record the dialogs, the started activities and the vibrator so the effects can be checked. The
 * press helper shows a dialog, clicks one button and returns the number that button answers with.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.dc.angry.abstraction.R;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.base.task.Tasker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilityServiceTest {

    @Test
    public void dialogButtonsFilesIntentsAndVibration() throws Throwable {
        Activity activity = InnerKit.activity(InnerKit.boot(null));
        IUtilityService utility = ServiceFinderProxy.findService(IUtilityService.class);
        // each button answers with its number: 1 negative, 2 positive, 3 single (no negative label)
        assertEquals(2, press(utility, "No", R.id.dc_dialog_common_tips_right));
        assertEquals(1, press(utility, "No", R.id.dc_dialog_common_tips_left));
        // An empty negative label gives the single-button layout, whose button answers 3.
        assertEquals(3, press(utility, "", R.id.dc_dialog_common_tips_single));

        File copy = new File(activity.getCacheDir(), "gdpr.txt");
        List<Object> copied = new ArrayList<>();
        // Copy results arrive through callbacks; on failure the second argument is the asset path
        // that was asked for.
        utility.copyFileTo("region/gdpr.txt", copy.getPath(), (ok, where) -> copied.add(ok));
        utility.copyFileTo("no/such.txt", copy.getPath() + "2", (ok, why) -> copied.add(why));
        InnerKit.idleUntil(() -> copied.size() == 2);
        // containsAll is used because the two callbacks may come in either order.
        assertTrue(copied.containsAll(List.of(true, "no/such.txt")));
        // loadAssetsString takes the path with its "assets/" prefix, while copyFileTo takes it
        // without.
        assertEquals(utility.loadAssetsString("assets/region/gdpr.txt"), new String(Files.readAllBytes(copy.toPath())));

        File abc = new File(activity.getCacheDir(), "abc.txt");
        Files.write(abc.toPath(), "abc".getBytes());
        // The expected value is the lowercase hex MD5 of the file's three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", InnerKit.await(utility.getFileMd5(abc.getPath())));
        assertThrows(DcEx.class, () -> InnerKit.await(utility.getFileMd5(abc.getPath() + ".missing")));

        List<Boolean> opened = new ArrayList<>();
        utility.gotoURL("https://example.org/x", opened::add);
        assertEquals("https://example.org/x", shadowOf(activity).getNextStartedActivity().getDataString());
        // A null URL reports false and starts nothing, so the next started activity is the
        // settings screen.
        utility.gotoURL(null, opened::add);
        utility.gotoAppSettingsView(opened::add);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(List.of(true, false, true), opened);

        File apk = new File(activity.getCacheDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1});
        utility.installAPK(apk.getPath());
        // The install intent is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        utility.vibrate(300L);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // An empty package name is reported as not installed.
        assertFalse(utility.isAppInstalled(""));
    }

    /**
     * Returns the number the clicked button gives; the test fails with a cast error if no answer
     * arrives.
     */
    private int press(IUtilityService utility, String negative, int button) throws Throwable {
        IUtilityService.DialogStyle style = new IUtilityService.DialogStyle();
        style.title = "Title";
        style.content = "Content";
        style.negativeButton = negative;
        style.positiveButton = "Yes";
        Object[] pressed = new Object[1];
        // The answer is stored from the task's callback; the main looper is idled below so the
        // dialog shows and the click is delivered.
        Tasker.from(utility.showDialog(style)).await(it -> pressed[0] = it);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks closer than 0.5 s are dropped
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        InnerKit.idleUntil(() -> pressed[0] != null);
        return (int) pressed[0];
    }
}
