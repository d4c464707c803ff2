/*
 * The translate job, with the modules api, abstraction (AKLogger), plugin_t_translate and a test module
 * (GenManager$mediatest) loaded from a config, against the stand-in web translator and the stand-in
 * game server's translation proxy: a new text comes from the web endpoint and is cached in
 * translate.db, the same text again from the cache, past a day it is fetched again; with the web
 * endpoint failing the gateway proxy answers; with both failing the game gets the error and the
 * failure event goes out; an empty text gives the service's error.
 */
package com.dc.angry.plugin_t_translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$mediatest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_t_translate.db.TranslateDbManager;
import com.dc.angry.plugin_t_translate.translator.google.GoogleTranslator;
import com.dc.angry.utils.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.GameServer;
import standin.server.Translation;
import standin.server.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranslateServiceJobTest {

    private static Object run(ITask<String> task) throws InterruptedException {
        BlockingQueue<Object> out = new ArrayBlockingQueue<>(1);
        Tasker.from(task).await(out::add, out::add);
        Object result = out.poll(20, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no answer");
        }
        return result;
    }

    @Test
    public void translatesFromCacheWebEndpointOrGatewayProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        WebStandIn web = WebStandIn.start(0);
        GoogleTranslator.BASE_URL = web.baseUrl();
        GenManager$mediatest.server = new GameServer();
        Translation.install(GenManager$mediatest.server);
        GenManager$mediatest.requests.clear();
        GenManager$mediatest.events.clear();
        KSecureValidation.GET()._rel_text = "{\"api\":{\"config\":{}},\"abstraction\":{\"config\":{}},\"mediatest\":{\"config\":{}},"
                + "\"plugin_t_translate\":{\"config\":{\"google_translate_timeout\":2}}}";
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        ITranslateService translate = ServiceFinderProxy.findService(ITranslateService.class);

        // a new text: the web endpoint answers and the answer is stored
        assertEquals("bonjour monde", run(translate.translate("hello world", "en", "fr-FR")));
        assertEquals("bonjour monde", TranslateDbManager.getInstance().getCachedTranslation(
                com.dc.angry.utils.common.EncryptUtils.encryptMD5ToString("hello worldfr-FR")));
        // the same text again comes from the cache, even with the web endpoint gone
        web.stop();
        assertEquals("bonjour monde", run(translate.translate("hello world", "en", "fr-FR")));
        assertEquals(0, GenManager$mediatest.requests.size());
        // past a day the row goes at the next start and the text is fetched again (the proxy, the web being down)
        TranslateDbManager.getInstance().database.getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE translate_table SET insert_time = ?", new Object[]{System.currentTimeMillis() - 2 * 86_400_000L});
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        assertEquals("bonjour monde", run(translate.translate("hello world", "en", "fr-FR")));
        assertEquals("translation/translation/ProxyTrans", GenManager$mediatest.requests.get(0));

        // the web endpoint fails on a word it does not know: the proxy answers, and the failure is reported
        web = WebStandIn.start(0);
        GoogleTranslator.BASE_URL = web.baseUrl();
        assertEquals("bonjour zork", run(translate.translate("hello zork", "en", "fr")));
        assertEquals(2, GenManager$mediatest.requests.size());
        // both fail (a language neither knows): the game gets the service's error and the event goes out
        Object error = run(translate.translate("hello", "en", "xx"));
        assertEquals(814001, ((DcEx) error).getCode());
        assertTrue(((DcEx) error).getCause().getMessage().contains("Gw-Code 400"));
        assertEquals(3, GenManager$mediatest.events.size());
        assertEquals("googleTranslateError", GenManager$mediatest.events.get(2)[0]);
        assertEquals("translateError", GenManager$mediatest.events.get(2)[1]);
        // an empty text gives the service's error at once
        assertEquals(814001, ((DcEx) run(translate.translate("", "en", "fr"))).getCode());
        assertEquals(3, GenManager$mediatest.requests.size());
        web.stop();
    }
}
