/*
 * The host's part of the start (a runner, not a test: surefire does not pick it by name). main runs
 * play under Robolectric through JUnitCore: Robolectric creates AngryApplication from the manifest,
 * play launches StartupActivity as the launcher does and builds the AppActivity it starts, which
 * binds the bridge. Then it plays the game's script: it reads bridge calls one a line from the file
 * named by the property bridge.input (or standard input), calls Cocos2CrossAdapter and prints each
 * reply; callbacks into the script are printed by the engine stand-in (evalString). While StartupActivity
 * shows a dialog before the game (the protocol on a mainland config), the lines play on it the same way:
 * "click Accept" enters the game, "click Decline" exits the app.
 *
 * Lines:  <ref> <method> <JSON array of arguments, each the JSON text of its value>
 *         e.g.  -1 findService ["\"PackageService\"","\"\""]
 *         deference <ref>
 *         crash <message>   (throws an uncaught IllegalStateException with the message on a new thread)
 *         views             (prints the view trees of StartupActivity, AppActivity, the top activity (see click)
 *                           and the newest dialog shown, and the splash media the remote splash config put into the cache)
 *         wait <seconds>    (runs the main looper's clock on, e.g. to the log uploads' timed loop)
 *         click <text>      (clicks the first shown view whose text or content description is, else holds, the text, in
 *                           the newest dialog, else the top activity: the newest the game started, built here)
 *         back              (presses back on the top activity)
 *         {captcha:<e-mail>} in a line becomes the captcha the stand-in user centre last mailed there.
 * Blank lines and lines starting with # are skipped.
 * Before the app starts, main starts the stand-in game server (startGameServer) and the stand-in
 * web server (translator, splash media; http://127.0.0.1:18446/) for the session.
 * Run:    mvn -q -pl app test-compile exec:exec [-Dbridge.input=<file, relative to the repository root>]
 *         (default examples/bridge-calls.txt; "-" reads standard input when this class is run with java directly)
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import standin.server.AntiAddiction;
import standin.server.AqChannelServer;
import standin.server.DevicePush;
import standin.server.GameServer;
import standin.server.RemoteSplash;
import standin.server.PayCentre;
import standin.server.LogUpload;
import standin.server.Translation;
import standin.server.UserCentre;
import standin.server.WebStandIn;

// Robolectric's Conscrypt provider breaks the JDK's TLS in this JVM (the stand-in's HTTPS listener).
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("bridge.input", args[0]);
        }
        startGameServer();
        Result result = new JUnitCore().run(GameLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        playsMedia();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        ActivityController<AppActivity> app = game(startup);

        String input = System.getProperty("bridge.input", "-");
        InputStream in = input.isEmpty() || "-".equals(input) ? System.in : new FileInputStream(input);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Deque<Activity> activities = new ArrayDeque<>(Collections.singleton(app != null ? app.get() : startup));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // the player reads the captcha mailed to an address: {captcha:<e-mail>} becomes it
            line = Pattern.compile("\\{captcha:([^}]*)}").matcher(line).replaceAll(m -> captcha(m.group(1)));
            System.out.println(">> " + line);
            String[] parts = line.split("\\s+", 3);
            try {
                if ("crash".equals(parts[0])) {
                    String message = line.substring(5).trim();
                    Thread thread = new Thread(() -> {
                        throw new IllegalStateException(message);
                    }, "GameThread");
                    thread.start();
                    thread.join();
                    System.out.println("<< thrown on " + thread.getName());
                } else if ("views".equals(parts[0])) {
                    printViews(startup.getWindow().getDecorView(), "startup ");
                    if (app != null) {
                        printViews(app.get().getWindow().getDecorView(), "game ");
                    }
                    if (top(activities) != activities.peekLast()) {
                        printViews(top(activities).getWindow().getDecorView(), "top ");
                    }
                    if (dialog() != null) {
                        printViews(dialog().getWindow().getDecorView(), "dialog ");
                    }
                    System.out.println("splash cache " + Arrays.toString(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCSplashResource").list()));
                } else if ("back".equals(parts[0])) {
                    top(activities).onBackPressed();
                    System.out.println("<< " + top(activities).getClass().getSimpleName());
                } else if ("click".equals(parts[0])) {
                    View root = top(activities).getWindow().getDecorView();
                    View view = find(dialog() != null ? dialog().getWindow().getDecorView() : root, line.substring(5).trim());
                    System.out.println("<< " + (view != null && click(view)));
                } else if ("wait".equals(parts[0])) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(parts[1])));
                    System.out.println("<< waited");
                } else if ("deference".equals(parts[0])) {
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
            if (app == null && (app = game(startup)) != null) {
                activities = new ArrayDeque<>(Collections.singleton(app.get()));
            }
        }
        for (int i = 0; i < 20; i++) {
            settle();
        }
        Objects.requireNonNull(app, "StartupActivity did not start the game").pause().stop().destroy();
    }

    /**
     * The game StartupActivity starts, built; the route may wait on a network check, so the main looper
     * is run until it starts. Null while a dialog (the protocol) waits for the player's lines.
     */
    private static ActivityController<AppActivity> game(StartupActivity startup) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            settle();
            Intent game = shadowOf(startup).getNextStartedActivity();
            if (game != null) {
                System.out.println("started: " + game.getComponent().getClassName());
                return Robolectric.buildActivity(AppActivity.class, game).setup();
            }
            if (dialog() != null) {
                return null;
            }
        }
        throw new IllegalStateException("StartupActivity did not start the game");
    }

    /** The newest dialog, while it shows. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The stand-in game server on the ports the config asset names, its certificate trusted by
     * this run; the environment variable STANDIN_REFUSE (e.g. "HTTPS,DCDN") leaves listeners
     * closed, so the gateway has to fall back.
     */

    private static final Map<String, String> readCaptchas = new HashMap<>();

    /** The captcha last mailed to this address, waiting up to 10 s for a mail not read yet. */
    private static String captcha(String mail) {
        try {
            Object users = System.getProperties().get("standin.users");
            Method captcha = users.getClass().getMethod("captcha", String.class);
            for (int i = 0; i < 200 && Objects.equals(captcha.invoke(users, mail), readCaptchas.get(mail)); i++) {
                settle();
            }
            readCaptchas.put(mail, (String) captcha.invoke(users, mail));
            return String.valueOf(readCaptchas.get(mail));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startGameServer() throws Exception {
        JSONObject gateway = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/main/assets/sdk_config.json")),
                StandardCharsets.UTF_8)).getJSONObject("plugin_gateway_tcp").getJSONObject("config");
        String refuse = String.valueOf(System.getenv("STANDIN_REFUSE")).toUpperCase();
        int[] ports = {-1, -1, -1};
        String[] protocols = {"HTTPS", "DCDN", "TCP"};
        for (Object region : gateway.getJSONArray("SDKRouteDatas")) {
            for (Object route : ((JSONObject) region).getJSONArray("routeList")) {
                int i = Arrays.asList(protocols).indexOf(((JSONObject) route).getString("protocol").toUpperCase());
                if (i >= 0 && !refuse.contains(protocols[i])) {
                    ports[i] = ((JSONObject) route).getJSONArray("hostList").getJSONObject(0).getIntValue("default_port");
                }
            }
        }
        GameServer.trustInThisJvm();
        GameServer server = GameServer.start(ports[0], ports[1], ports[2]);
        // main and the test (Robolectric's class loader) see different copies of this class
        System.getProperties().put("standin.users", UserCentre.install(server));
        AqChannelServer.register(server);
        server.handle("devicepush", null, new DevicePush());
        Translation.install(server);
        PayCentre.install(server);
        LogUpload.install(server);
        AntiAddiction.install(server);
        WebStandIn web = WebStandIn.start(18446);
        web.pointTranslatorHere();
        RemoteSplash.install(server, web.mediaUrl());
    }

    /** The host device plays any media (the splash's audio and video) for half a second. */
    static void playsMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The top activity: an activity the top one started is built (and printed), finished ones are left. */
    private static Activity top(Deque<Activity> activities) throws ClassNotFoundException {
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            activities.pop();
        }
        Intent next = shadowOf(activities.peek()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            activities.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            System.out.println("started: " + next.getComponent().getClassName());
        }
        return activities.peek();
    }

    /** The first shown view whose text or content description is text, else the first that contains it. */
    private static View find(View root, String text) {
        View exact = find(root, own -> own.equals(text));
        return exact != null ? exact : find(root, own -> own.contains(text));
    }

    private static View find(View view, Predicate<String> match) {
        CharSequence own = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view.isShown() && own != null && match.test(own.toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view or its nearest ancestor with a click listener, else the list row that holds it. */
    private static boolean click(View view) {
        View row = view;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.hasOnClickListeners() || !(row.getParent() instanceof AdapterView)) {
            return row.performClick();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Prints a view tree, one view a line: class, id name, visibility, a text view's text. */
    private static void printViews(View view, String indent) {
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.isShown() ? "" : " (hidden)") + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** Runs what is due on the main looper and gives worker threads a moment. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
