/*
 * The host's part of the start (a runner, not a test: surefire does not pick it by name). main runs
 * play under Robolectric through JUnitCore: Robolectric creates AngryApplication from the manifest,
 * play launches StartupActivity as the launcher does and builds the AppActivity it starts, which
 * binds the bridge. Then it plays the game's script: it reads bridge calls one a line from the file
 * named by the property bridge.input (or standard input), calls Cocos2CrossAdapter and prints each
 * reply; callbacks into the script are printed by the engine stand-in (evalString).
 *
 * Lines:  <ref> <method> <JSON array of argument strings>   e.g.  -1 findService ["PackageService",""]
 *         deference <ref>
 * Blank lines and lines starting with # are skipped.
 * Run:    mvn -q -o -pl app test-compile exec:exec -Dbridge.input=../examples/bridge-calls.txt
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dc.angry.cross.cocos2.Cocos2CrossAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("bridge.input", args[0]);
        }
        Result result = new JUnitCore().run(GameLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent game = null;
        // The route may wait on a network check, so the main looper is run until the game starts.
        for (int i = 0; i < 200 && game == null; i++) {
            settle();
            game = shadowOf(startup).getNextStartedActivity();
        }
        if (game == null) {
            throw new IllegalStateException("StartupActivity did not start the game");
        }
        System.out.println("started: " + game.getComponent().getClassName());
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, game).setup();

        String input = System.getProperty("bridge.input", "-");
        InputStream in = input.isEmpty() || "-".equals(input) ? System.in : new FileInputStream(input);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(">> " + line);
            String[] parts = line.split("\\s+", 3);
            try {
                if ("deference".equals(parts[0])) {
                    Cocos2CrossAdapter.deference(Integer.parseInt(parts[1]));
                    System.out.println("<< ok");
                } else {
                    System.out.println("<< " + Cocos2CrossAdapter.invoke(Integer.parseInt(parts[0]), parts[1],
                            parts.length > 2 ? parts[2] : "[]"));
                }
            } catch (Throwable e) {
                System.out.println("<< thrown: " + e);
            }
            settle();
        }
        for (int i = 0; i < 20; i++) {
            settle();
        }
        app.pause().stop().destroy();
    }

    /** Runs what is due on the main looper and gives worker threads a moment. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
