/*
 * Checks two parts of the inner module: data processing and the @Aop handlers. The first test
 * boots twice to compare the default compression and encryption types with those set in config. It
 * then round-trips data through each compression type and checks that bad input fails. The second
 * test wraps a hand-written IShop in a ServiceInvocationHandler proxy, so the annotated handlers
 * run around its methods and their effects can be observed.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.abs.exception.SDKCodeException;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.api.service.internal.ILogViewService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.proxy.ServiceInvocationHandler;
import com.dc.angry.inner.aop.handler.LogAsyncHandler;
import com.dc.angry.inner.aop.handler.LogViewHandler;
import com.dc.angry.inner.aop.handler.SyncMethodHandler;
import com.dc.angry.sdk_client.GatewayProtobuf.CompressType;
import com.dc.angry.sdk_client.GatewayProtobuf.EncryptionType;
import com.dc.angry.sdk_client.NCryptException;
import com.dc.angry.sdk_client.auxilliary.IDataOperator;
import com.dc.angry.sdk_client.processor.CryptoFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataProcessingTest {

    @Test
    public void compressesByTypeAsConfiguredAndNamesTheCryptoStep() throws Exception {
        InnerKit.boot(null);
        IDataProcessorService processor = ServiceFinderProxy.findService(IDataProcessorService.class);
        assertEquals(CompressType.NONE_COMPRESS, processor.getCompressType());
        // The entry under the empty key inside inner.config sets compressType 1 and encryptType 1,
        // which are expected to read as GZIP and ENCRYPTION. The new boot replaces the dispatcher,
        // so the service is looked up again.
        InnerKit.boot(c -> c.getJSONObject("inner").getJSONObject("config").put("", JSON.parseObject("{compressType:1,encryptType:1}")));
        processor = ServiceFinderProxy.findService(IDataProcessorService.class);
        assertEquals(CompressType.GZIP, processor.getCompressType());
        assertEquals(EncryptionType.ENCRYPTION, processor.getEncryptType());

        // The input is 800 bytes of repeated text, which is redundant enough that ZSTD output must
        // be shorter than the input.
        byte[] data = "payload ".repeat(100).getBytes();
        for (CompressType type : new CompressType[]{CompressType.GZIP, CompressType.ZSTD, CompressType.NONE_COMPRESS}) {
            // Every type must give back exactly the input, NONE_COMPRESS included.
            assertArrayEquals(data, processor.decompress(type, processor.compress(type, data)));
        }
        assertTrue(processor.compress(CompressType.ZSTD, data).length < data.length);
        // The lambdas below need an effectively final copy because processor was reassigned.
        IDataProcessorService finalProcessor = processor;
        // Three arbitrary bytes are not a GZIP stream, and the failure must come out as
        // SDKCodeException.
        assertThrows(SDKCodeException.class, () -> finalProcessor.decompress(CompressType.GZIP, new byte[]{1, 2, 3}));

        // the named crypto step needs the gateway's key for the connection; none plainly passes through
        IDataOperator.Payload payload = new IDataOperator.Payload(4242);
        assertThrows(NCryptException.class, () -> CryptoFactory.INSTANCE.reuseCrypto(finalProcessor.getEncryptType()).encrypt(data, payload));
        // With NONE_ENCRYPTION the same payload returns the data unchanged.
        assertArrayEquals(data, CryptoFactory.INSTANCE.reuseCrypto(EncryptionType.NONE_ENCRYPTION).encrypt(data, payload));
    }

    public interface IShop {
        @Aop(SyncMethodHandler.class)
        ITask<String> pay(String item);

        @Aop(value = LogAsyncHandler.class, extra = "{grab(0)}{grab(1)}")
        ITask<String> log(String item);

        @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
        ITask<String> view(String item);
    }

    @Test
    public void aopHandlersRunAroundAnnotatedMethods() throws Throwable {
        InnerKit.boot(null);
        List<IAwait<String>> pending = new ArrayList<>();
        IShop shop = (IShop) Proxy.newProxyInstance(IShop.class.getClassLoader(), new Class<?>[]{IShop.class}, new ServiceInvocationHandler(new IShop() {
            public ITask<String> pay(String item) {
                // The returned task never completes on its own. Each subscriber's IAwait goes into
                // pending, so the test decides when the pay finishes.
                return pending::add;
            }

            public ITask<String> log(String item) {
                return Tasker.success("log done");
            }

            public ITask<String> view(String item) {
                return Tasker.success("view done");
            }
        }));

        // a second pay while the first is open is refused until the first completes
        Object[] first = new Object[1];
        // The first pay stays open, so first[0] stays null until pending.get(0) is completed.
        Tasker.from(shop.pay("gem")).await(it -> first[0] = it);
        // The second pay is refused with code 899001 while the first is open.
        IInvokeHandler.SyncMethodException refused = assertThrows(IInvokeHandler.SyncMethodException.class, () -> InnerKit.await(shop.pay("gem")));
        assertEquals(899001, (int) refused.getCode());
        pending.get(0).onSuccess("paid");
        assertEquals("paid", first[0]);
        // Once the first pay completes, pay is accepted again. pending holding 2 entries shows
        // that the refused call never reached the implementation.
        Tasker.from(shop.pay("gem")).await(it -> { });
        assertEquals(2, pending.size());

        // log templates see the task's result as 0 and the first argument as 1
        List<Object> grabbed = new ArrayList<>();
        // The "grab" formatter stores the value under its argument key. The template
        // "{grab(0)}{grab(1)}" therefore collects the result, then the first argument: ["log
        // done", "gem"].
        LogAsyncHandler.formatters.put("grab", (keys, values) -> {
            grabbed.add(values.get(keys[0]));
            return "";
        });
        assertEquals("log done", InnerKit.await(shop.log("gem")));
        assertEquals(List.of("log done", "gem"), grabbed);

        List<String> shown = new ArrayList<>();
        // Each show call receives a Func0 that builds the text. The handler is expected to show
        // "view" before the call and the success line with the quoted result after it.
        LogViewHandler.logViewService = InnerKit.fake(ILogViewService.class, (p, m, a) -> shown.add(((com.dc.angry.base.arch.func.Func0<?>) a[0]).call().toString()));
        InnerKit.await(shop.view("gem"));
        assertEquals(List.of("view", "view\nonSuccess. result: \"view done\""), shown);
    }
}
