/*
 * Exercises IDeviceService with the inner module booted and package settings merged in from each
 * test. The first test checks that the device id and safe area wait for the activity's onCreate,
 * then checks battery, language, GDPR region, clipboard and the exit monitor. The second test
 * answers permission requests by dispatching the activity's last recorded request back through the
 * lifecycle dispatcher. It also saves images through MediaStore using Robolectric's content
 * resolver shadow, covering both success and the error codes.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceServiceTest {
    private IAndroidService android;
    private IDeviceService device;

    /**
     * Merges the JSON into inner.config.package before services start, then takes IDeviceService
     * from the new dispatcher. Each test must call this first.
     */
    private void boot(String packageJson) {
        android = InnerKit.boot(c -> c.getJSONObject("inner").getJSONObject("config").getJSONObject("package")
                .putAll(JSONObject.parseObject(packageJson)));
        device = ServiceFinderProxy.findService(IDeviceService.class);
    }

    @Test
    public void idsWaitForConsentAndFactsLocaleRegionCutoutAndClipboardAreRead() throws Throwable {
        // The mapping is keyed by the running Build.MODEL so that it applies here; its top value
        // of 30 is later expected as the safe-area top.
        boot("{is_chinese_mainland:true,intercept_exit:true,adapt_special_screen:true,special_screen_mappings:{'"
                + Build.MODEL + "':{left:1,right:2,top:30,bottom:4}}}");
        // Before the onCreate dispatch the id is empty and the safe-area top is 0.
        assertEquals("", device.getDcDeviceId());
        assertEquals(0, device.getSafeRectArea().top);
        Activity activity = InnerKit.activity(android);
        // the game's onCreate: cutout mode, battery receiver, then the consent event
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        assertNotEquals("", device.getDcDeviceId());
        assertEquals(30, device.getSafeRectArea().top);
        // A level of 45 on a scale of 100 gives 0.45. The value is polled until it drops below 1,
        // which shows the broadcast has been handled.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        InnerKit.idleUntil(() -> device.getPower() < 1);
        assertEquals(0.45f, device.getPower(), 0.001);

        // The default locale en-US is reported in lower case. A stored dc_system_local value
        // overrides it and is lowercased too, so "ZH-TW" becomes "zh-tw".
        assertEquals("en-us", device.getDeviceLanguage());
        PreferManager.set("dc_system_local", "ZH-TW");
        assertEquals("zh-tw", device.getDeviceLanguage());

        // region/gdpr.txt: unknown countries count as GDPR ones
        PreferManager.set("dc_system_country", "US");
        // The check is polled until US stops requiring consent. After that, FR and the unlisted XX
        // must both require it.
        InnerKit.idleUntil(() -> !device.isGDPRPermissionRequired());
        PreferManager.set("dc_system_country", "FR");
        assertTrue(device.isGDPRPermissionRequired());
        PreferManager.set("dc_system_country", "XX");
        assertTrue(device.isGDPRPermissionRequired());

        device.copyClipboard("copied");
        // The clipboard is polled until pasting returns what was copied.
        InnerKit.idleUntil(() -> device.pasteClipboard().equals("copied"));

        // exit: a monitor that exits by itself keeps the SDK out of it
        IDeviceInnerService inner = ServiceFinderProxy.findService(IDeviceInnerService.class);
        // careAboutExit stays true both before and after exit.
        assertTrue(inner.careAboutExit());
        device.registerExitMonitor(() -> true);
        assertTrue(inner.provideExitUI());
        device.exit();
        assertTrue(inner.careAboutExit());
    }

    @Test
    public void permissionsAreAnsweredThroughTheActivityAndImagesSavedToTheAlbum() throws Throwable {
        boot("{}");
        Activity activity = InnerKit.activity(android);
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        assertFalse(device.isPermissionGranted(camera));
        List<Boolean> answers = new ArrayList<>();
        // Both requests ask for the same permission. The first is answered as denied and the
        // second as granted, so answers becomes [false, true].
        device.requestPermission(camera, answers::add);
        answer(activity, PackageManager.PERMISSION_DENIED);
        device.requestPermission(camera, answers::add);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(false, true), answers);

        // the album (MediaStore) keeps what it is given, until it refuses
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        boolean[] refuse = new boolean[1];
        // Registers streams for the image URIs ending in 0 through 7, so up to eight inserts get
        // one each. Every byte goes into the shared album buffer unless refuse is set.
        for (int id = 0; id < 8; id++) {
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("" + id).build(), () -> new OutputStream() {
                        public void write(int b) throws IOException {
                            if (refuse[0]) throw new IOException("album full");
                            album.write(b);
                        }
                    });
        }
        File picture = new File(activity.getCacheDir(), "p.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        InnerKit.await(device.saveImageToPhoto(picture.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, album.toByteArray());
        // The first insert must carry the relative path that the SDK uses for the album.
        ShadowContentResolver.InsertStatement saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals("Pictures/ExampleStudio", saved.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // the album refuses; the retry after the permission request fails on its own (file gone)
        refuse[0] = true;
        Object[] error = new Object[1];
        // Both callbacks are given, so error[0] stays null until the task ends either way.
        Tasker.from(device.saveImageToPhoto(picture.getPath())).await(v -> error[0] = "saved", e -> error[0] = e);
        // The picture is deleted before the permission answer, so the retry fails with
        // FileNotFoundException.
        picture.delete();
        // The grant array has two entries, matching the request raised after the refusal.
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        InnerKit.idleUntil(() -> error[0] != null);
        // The retry's failure carries plugin code 899004, with the missing file as its cause.
        assertEquals(899004, (int) ((DcEx) error[0]).getPluginCode());
        assertTrue(((DcEx) error[0]).getCause() instanceof FileNotFoundException);
        // With the file gone, a fresh save fails directly with plugin code 899002.
        assertEquals(899002, (int) assertThrows(DcEx.class, () -> InnerKit.await(device.saveImageToPhoto(picture.getPath()))).getPluginCode());
    }

    /** What the game's activity hands on to the SDK when the system answers the last request. */
    private void answer(Activity activity, int... grants) {
        // Robolectric records the last requestPermissions call. Its code and permissions, together
        // with the grants, form a Tuple3 shaped like the system callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        android.getLifeCycleDispatcher().getOnRequestPermissionsResult()
                .dispatch(new Tuple3<>(request.requestCode, request.requestedPermissions, grants));
    }
}
