/*
 * Exercises AntiAddictionManager against the test module, which both answers and records requests.
 * It covers the play-time poll with its notice and countdown float, the age-based order-limit
 * dialogs and the real-name upload. The looper runs in PAUSED mode, so posted work and timers
 * advance only when settle or an explicit idle moves the main looper's clock. Each recorded
 * request is a string array checked by index, and the notify observer collects anti_addiction_time
 * payloads for the left-time assertion.
 */
package com.dc.plugin_extra_antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$pluginstest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.plugin_extra_antiaddiction.bean.OrderLimitBean;
import com.dc.plugin_extra_antiaddiction.bean.ResponseBean;
import com.dc.plugin_extra_antiaddiction.bean.UserAuthBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Play-time poll with its notice and countdown float, the order-limit dialogs and the real-name upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AntiAddictionManagerTest {

    @Test
    public void playTimeOrderLimitAndRealNameUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KSecureValidation.GET().init(app);
        KSecureValidation.GET()._rel_text = GenManager$pluginstest.config(KSecureValidation.GET()._rel_text);
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceFinderProxy.findService(IAndroidService.class).initActivity(activity);
        List<JSONObject> notices = new ArrayList<>();
        // Keeps only anti_addiction_time notices; other notify names are ignored.
        ServiceFinderProxy.findService(INotifyService.class).observe((name, platform, data) -> {
            if (name.equals("anti_addiction_time")) {
                notices.add(data);
            }
        });

        AntiAddictionManager manager = AntiAddictionManager.getInstance();
        List<String> relogins = new ArrayList<>();
        // The callback only records a call, so the later OK click can be counted.
        manager.dealDcTimeLimit("account_7", true, () -> relogins.add("relogin"));
        // Waits until the float's time view exists and has been filled with text.
        settle(() -> activity.findViewById(R.id.view_float_time_tv) != null
                && ((TextView) activity.findViewById(R.id.view_float_time_tv)).length() > 0);

        // 240 s left: the notice went out and the countdown float shows on the game screen
        assertEquals("anti-addiction", GenManager$pluginstest.requests.get(0)[0]);
        // The account id must appear in the third field of the first recorded request.
        assertTrue(GenManager$pluginstest.requests.get(0)[2].contains("account_7"));
        assertEquals(240, notices.get(0).getIntValue("left_time"));
        TextView time = activity.findViewById(R.id.view_float_time_tv);
        assertNotNull(time);
        // Full-width parentheses as shown. With 240 s left and settle advancing in 10 s steps, the
        // countdown reads between 03:50 and 03:59.
        assertTrue(time.getText().toString(), time.getText().toString().matches("（03: 5\\d）"));

        // the next poll, a minute later, finds the time used up: the out-of-time dialog waits for the float to end
        GenManager$pluginstest.allowToPlayReply = "{\"code\":218,\"info\":\"no time\",\"data\":{\"left_time\":0,\"online_time\":5400}}";
        // The next poll has arrived once a second request is recorded; settle advances up to 300 s
        // to reach it.
        settle(() -> GenManager$pluginstest.requests.size() > 1);
        // Right after that poll no dialog exists yet; it appears only once the float has finished.
        assertNull(ShadowDialog.getLatestDialog());
        settle(() -> ShadowDialog.getLatestDialog() != null);
        // By the time the dialog is up, the float root has been removed.
        assertNull(activity.findViewById(R.id.floatview_root));
        TextView main = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_addiction_main);
        assertEquals(app.getString(R.string.str_outtime), main.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_addiction_ok).performClick();
        // The OK button runs the relogin callback exactly once.
        assertEquals(1, relogins.size());

        OrderLimitBean child = new OrderLimitBean();
        child.setUserAge(7);
        // Age 7 gives the forbidding text.
        manager.dealDcOrderLimit(child);
        // The dialog is posted to the paused main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        main = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_addiction_main);
        assertEquals(app.getString(R.string.str_order_forbit), main.getText().toString());

        OrderLimitBean teen = new OrderLimitBean();
        teen.setUserAge(15);
        teen.setOnceMaximum(50);
        teen.setMonthMaximum(200);
        // Age 15 with limits 50 and 200 gives the limit text formatted with "50" and "200".
        manager.dealDcOrderLimit(teen);
        shadowOf(Looper.getMainLooper()).idle();
        main = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_addiction_main);
        assertEquals(app.getString(R.string.str_order_limit, "50", "200"), main.getText().toString());

        UserAuthBean auth = new UserAuthBean();
        auth.setAccountId("account_7");
        auth.setRealName("Test Name");
        auth.setIdCard("110101200001011234");
        List<ResponseBean> uploaded = new ArrayList<>();
        // An error is only printed, which leaves uploaded empty and makes settle's final assertion
        // fail.
        Tasker.from(manager.uploadAuthInfo(auth)).await(uploaded::add, Throwable::printStackTrace);
        settle(() -> !uploaded.isEmpty());
        assertEquals(0, uploaded.get(0).getCode());
        // The upload is the newest recorded request; its second field is the path and its third
        // the JSON body.
        String[] upload = GenManager$pluginstest.requests.get(GenManager$pluginstest.requests.size() - 1);
        assertEquals("/user/RetailRegister", upload[1]);
        assertTrue(upload[2], upload[2].contains("\"id_card\":\"110101200001011234\""));
        manager.release();
    }

    /** Runs the main looper ten seconds of its clock at a time, until done holds (at most 300 s). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 30 rounds of 10 s looper time each, so 300 s; the 20 ms real sleep gives other
        // threads time to run.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // Fails the test when the condition never held within those 30 rounds.
        assertTrue(done.getAsBoolean());
    }
}
