/*
 * Job "bridge": the game's script finds a service by name through AppActivity's entry, calls its
 * methods with JSON arguments, gets [result, error] replies, passes a callback that comes back
 * through evalString, releases references with deference, and gets the code's errors for a call
 * before bind, an unknown ref and a bad argument.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dc.angry.cross.cocos2.Cocos2CrossAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** Each argument is the JSON text of its value, so a string argument is a quoted string. */
    private static final String PACKAGE = "[\"\\\"PackageService\\\"\",\"\\\"\\\"\"]";

    private static JSONArray call(int ref, String method, String args) {
        return JSON.parseArray(Cocos2CrossAdapter.invoke(ref, method, args));
    }

    private static int ref(JSONArray reply) {
        assertNull(reply.getString(1));
        return JSON.parseObject(reply.getString(0)).getIntValue("__ref");
    }

    @Test
    public void scriptReachesServices() throws Exception {
        GameLauncher.playsMedia();
        // Calls before bind: the first makes the adapter, still unbound, and the next is refused.
        ReflectionHelpers.setStaticField(Cocos2CrossAdapter.class, "sCocosAdapter", null);
        call(-1, "findService", PACKAGE);
        assertTrue(call(-1, "findService", PACKAGE).getString(1).contains("please bind router entry"));

        Robolectric.buildActivity(AppActivity.class).setup();
        int pkg = ref(call(-1, "findService", PACKAGE));
        JSONArray gameId = call(pkg, "getGameId", "[]");
        assertEquals("100", JSON.parse(gameId.getString(0)));
        assertNull(gameId.getString(1));

        // A callback: the script's function (remote ref 7) is called back through evalString.
        int device = ref(call(-1, "findService", "[\"\\\"DeviceService\\\"\",\"\\\"\\\"\"]"));
        PrintStream out = System.out;
        ByteArrayOutputStream scripts = new ByteArrayOutputStream();
        System.setOut(new PrintStream(scripts, true));
        try {
            assertNull(call(device, "getOaid", "[\"{\\\"__ref\\\":7}\"]").getString(1));
            for (int i = 0; i < 40 && !scripts.toString().contains("mtp_android.invoke(7, \"call\""); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(scripts.toString(), scripts.toString().contains("mtp_android.invoke(7, \"call\""));

        // Errors: a bad argument, an unknown method; a released ref is unknown.
        assertNotNull(call(pkg, "isServiceExists", "[1").getString(1));
        assertNotNull(call(pkg, "noSuchMethod", "[]").getString(1));
        Cocos2CrossAdapter.deference(pkg);
        assertNotNull(call(pkg, "getGameId", "[]").getString(1));
    }
}
