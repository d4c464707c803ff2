/*
 * Jobs of the splash plugin, with the modules api, abstraction, plugin_extra_splash (the config of
 * sdk_config.json) and a test module (GenManager$mediatest) loaded:
 * 1. on the first activity after the app's start the overlay shows the png, jpg, gif and mp4 in order,
 *    plays the audio and then calls the game's start callback; game "115" shows the images only;
 * 2. after the protocol is accepted the remote splash config comes through the gateway (the stand-in
 *    game server), its media is downloaded into the cache (a broken URL is skipped) and the config
 *    stored, so the next start shows it (a part left by a cut-off download is not taken for the file).
 */
package com.dc.angry.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISplashService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$mediatest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.splash.sumeru.SplashSumeruManager;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.GameServer;
import standin.server.RemoteSplash;
import standin.server.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SplashServiceJobsTest {
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
    private IAndroidService android;
    private Activity activity;
    private boolean started;
    private boolean noSplash;

    /** Loads the modules (the splash section as the asset has it) and starts the app as SDK does. */
    private ISplashService start(String gameId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        GenManager$mediatest.gameId = gameId;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        KSecureValidation.GET().init(app);
        String splash = noSplash ? "{\"config\":{\"splash\":[]}}"
                : com.alibaba.fastjson.JSON.parseObject(KSecureValidation.GET()._rel_text).getJSONObject("plugin_extra_splash").toJSONString();
        KSecureValidation.GET()._rel_text = "{\"api\":{\"config\":{}},\"abstraction\":{\"config\":{}},\"mediatest\":{\"config\":{}},"
                + "\"plugin_extra_splash\":" + splash + "}";
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();
        android = ServiceFinderProxy.findService(IAndroidService.class);
        android.getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.initActivity(activity);
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        ISplashService service = ServiceFinderProxy.findService(ISplashService.class);
        if (!gameId.equals("115")) {
            service.setSplashEndCallback(() -> started = true);
        }
        return service;
    }

    /** The overlay's views in the order they were added, until the splash ends (the host gives a video its surface). */
    private List<String> watch(ISplashService service) throws Exception {
        List<String> shown = new ArrayList<>();
        List<View> surfaced = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlay = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        for (int c = 0; c < overlay.getChildCount(); c++) {
            shown.add(overlay.getChildAt(c).getClass().getSimpleName());
        }
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        for (int i = 0; i < 300 && service.isShowing(); i++) {
            for (int c = 0; c < overlay.getChildCount(); c++) {
                View view = overlay.getChildAt(c);
                if (view instanceof TextureView && !surfaced.contains(view)) {
                    surfaced.add(view);
                    ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return shown;
    }

    @Test
    public void showsTheSplashOverTheFirstActivityAndStartsTheGame() throws Exception {
        ISplashService service = start("100");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlay = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(0xFF000000, ((ColorDrawable) overlay.getBackground()).getColor());
        assertTrue(service.isShowing());
        List<String> shown = watch(service);
        assertEquals(List.of("ImageView", "ImageView", "ImageView", "TextureView"), shown);
        assertFalse(service.isShowing());
        assertTrue(started);
        // two media players were given their source: the video and the audio
        assertEquals(2, played.size());

        // game 115: the images-only container (png and jpg; no gif, no video, no audio)
        started = false;
        played.clear();
        service = start("115");
        // a callback set while it shows waits for the end of the splash; one set after it runs at once
        service.setSplashEndCallback(() -> started = true);
        assertTrue(service.isShowing());
        assertEquals(List.of("ImageView", "ImageView"), watch(service));
        assertTrue(started);
        started = false;
        service.setSplashEndCallback(() -> started = true);
        assertTrue(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(played.isEmpty());

        // an empty splash list shows nothing, and the game starts once it sets its end callback
        started = false;
        noSplash = true;
        service = start("100");
        assertFalse(service.isShowing());
        assertTrue(started);
    }

    @Test
    public void fetchesTheRemoteSplashAfterTheProtocolIsAccepted() throws Exception {
        WebStandIn web = WebStandIn.start(0);
        GenManager$mediatest.server = new GameServer();
        RemoteSplash.install(GenManager$mediatest.server, web.mediaUrl());
        GenManager$mediatest.requests.clear();
        ISplashService service = start("100");
        watch(service);
        // a part left by an earlier download of the broken URL that was cut off
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), SplashSumeruManager.CACHE_DIR_NAME);
        String broken = EncryptUtils.encryptMD5ToString(web.mediaUrl() + "no_such_splash.png");
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, broken + ".temp").toPath(), new byte[]{1, 2, 3});
        android.getLifeCycleDispatcher().getOnAgreeProtocol().dispatch(true);
        File good = new File(dir, EncryptUtils.encryptMD5ToString(web.mediaUrl() + "remote_splash.png"));
        for (int i = 0; i < 100 && !good.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("remote-config/sdk/remote/getConfig", GenManager$mediatest.requests.get(0));
        assertTrue(good.exists());
        assertEquals(79, good.length());
        Thread.sleep(500);
        assertFalse(new File(dir, broken).exists());
        assertTrue(PreferManager.get(SplashSumeruManager.CONFIG_KEY, "").contains("remote_splash.png"));

        // the next start shows the remote splash only
        started = false;
        service = start("100");
        assertEquals(List.of("ImageView"), watch(service));
        assertTrue(started);
        web.stop();
    }
}
