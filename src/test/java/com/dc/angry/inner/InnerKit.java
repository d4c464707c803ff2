/*
 * Boots the dispatcher for the inner tests from the real config asset read through
 * KSecureValidation. Only api, abstraction and inner are kept, plus an empty innertest module. The
 * test's change is applied and the text is written back before the dispatcher loads. Objects
 * passed in are registered in GenManager$innertest.FAKES by their first interface, next to a
 * gateway inner service whose connection check answers gatewayCheck. The other helpers create the
 * activity, build proxy implementations, and run the main looper until a task or a condition
 * completes.
 */
package com.dc.angry.inner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$innertest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import kotlin.Unit;

/** Starts api, abstraction and inner from the real config asset, with a gateway fake and the test's fakes (GenManager$innertest). */
final class InnerKit {
    /** What the gateway fake's checkGatewayConnection answers. */
    static ITask<Unit> gatewayCheck;

    static IAndroidService boot(Action1<JSONObject> change, Object... fakes) {
        // init has to run before _rel_text is read.
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        JSONObject asset = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        JSONObject config = new JSONObject(true);
        // Modules missing from the asset are skipped rather than added as null.
        for (String module : new String[]{"api", "abstraction", "inner"}) {
            if (asset.containsKey(module)) config.put(module, asset.get(module));
        }
        config.put("innertest", JSON.parseObject("{\"config\":{}}"));
        // change sees the trimmed config and may add modules or edit nested objects.
        if (change != null) change.call(config);
        // Writing the text back makes the dispatcher's onLoad read the edited config.
        KSecureValidation.GET()._rel_text = config.toJSONString();
        // Reset on every boot so that a value set by an earlier test does not carry over.
        gatewayCheck = Tasker.success(Unit.INSTANCE);
        // Cleared so that objects from an earlier boot are not served again.
        GenManager$innertest.FAKES.clear();
        GenManager$innertest.FAKES.put(IGatewayInnerService.class, fake(IGatewayInnerService.class, (p, m, a) ->
                m.getName().equals("checkGatewayConnection") ? gatewayCheck : m.getName().startsWith("get") ? "7" : null));
        // The key is the first interface of the object's class; for a proxy made by fake, that is
        // its only interface. A later object with the same key replaces the earlier one, including
        // the gateway inner service.
        for (Object fake : fakes) GenManager$innertest.FAKES.put(fake.getClass().getInterfaces()[0], fake);
        // Each boot creates a new dispatcher, so tests must look services up again after a reboot.
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();
        return ServiceFinderProxy.findService(IAndroidService.class);
    }

    /** The game's activity, created and handed to the SDK as AppActivity does. */
    static Activity activity(IAndroidService android) {
        // setup takes the activity through create, start and resume before it is handed to the
        // SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.initActivity(activity);
        return activity;
    }

    /** An implementation of the interface whose calls go to answer (a null answer for a boolean is false). */
    static <T> T fake(Class<T> type, InvocationHandler answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Object methods are answered here and never reach answer: equals compares identity,
            // hashCode is the identity hash, and toString is the interface name.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName();
            }
            Object result = answer.invoke(p, m, a);
            // null is turned into false only for boolean, because returning null for a primitive
            // from a proxy throws NullPointerException.
            return result == null && m.getReturnType() == boolean.class ? false : result;
        }));
    }

    /** Runs the task (and the main looper) until it answers; returns its value or throws its error. */
    @SuppressWarnings("unchecked")
    static <T> T await(ITask<T> task) throws Throwable {
        // The one-slot holder distinguishes the outcomes: length 1 means success (even with a null
        // value), length 2 means error, and null means no answer yet.
        Object[][] out = new Object[1][];
        task.await(new IAwait<T>() {
            public void onSubscribe(IDisposable disposable) {
            }

            public void onSuccess(T value) {
                out[0] = new Object[]{value};
            }

            public void onError(Throwable error) {
                out[0] = new Object[]{null, error};
            }
        });
        // Callbacks may be posted to the main looper, so it is idled until one of them has fired.
        idleUntil(() -> out[0] != null);
        if (out[0].length == 2) throw (Throwable) out[0][1];
        return (T) out[0][0];
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, which gives the
        // roughly 5 seconds named in the error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no answer within 5 s");
    }
}
