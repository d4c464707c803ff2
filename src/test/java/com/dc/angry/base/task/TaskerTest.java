/*
 * Runs a series of Tasker chains in one test, each adding its outcome to the shared list out. Each
 * assert therefore reads the index its chain filled: 0 through 4 in order, with the cancelled
 * chain adding nothing. Every chain here completes inside its await call, either because its steps
 * are synchronous or because the handler runs actions inline. That is what lets the asserts follow
 * right after.
 */
package com.dc.angry.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.api.ITaskThreadHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskerTest {

    @Test
    public void chainsMapHookMapErrorsRetryAndCancel() {
        List<Object> out = new ArrayList<>();
        // 2 maps to 20, and hookMap completes through its await callback with "v" + 20, giving
        // "v20".
        Tasker.just(2).map(v -> v * 10).<String>hookMap((v, await) -> await.onSuccess("v" + v)).await(out::add);
        assertEquals("v20", out.get(0));

        // an exception thrown in map becomes the chain's error, and doOnError can recover it
        Tasker.just(1).<Integer>map(v -> {
            throw new IllegalStateException("boom");
        }).doOnError(e -> Tasker.success(-1)).await(out::add, out::add);
        assertEquals(-1, out.get(1));

        // The error goes to the second callback, which stores its message.
        Tasker.from(Tasker.<Integer>error(new RuntimeException("down"))).await(out::add, e -> out.add(e.getMessage()));
        assertEquals("down", out.get(2));

        // retryWhen runs the chain again from its root
        AtomicInteger calls = new AtomicInteger();
        // Calls 1 and 2 give errors (both below 3), and retryWhen answers true each time. Call 3
        // succeeds with 3.
        Tasker.from(() -> calls.incrementAndGet() < 3 ? Tasker.<Integer>error(new RuntimeException()) : Tasker.success(calls.get()))
                .retryWhen(e -> Tasker.success(true)).await(out::add);
        assertEquals(3, out.get(3));

        // a cancelled chain delivers nothing
        List<Runnable> later = new ArrayList<>();
        // hookMap stores the completion in later instead of calling it, so the value can arrive
        // after onSubscribe has cancelled.
        Tasker<Integer> pending = Tasker.empty().<Integer>hookMap((v, await) -> later.add(() -> await.onSuccess(7)));
        ITask<Integer> task = pending.toTask();
        task.await(new Tasker.StubAwait<Integer>() {
            @Override
            public void onSubscribe(com.dc.angry.base.task.api.IDisposable disposable) {
                disposable.cancel();
            }

            @Override
            public void onSuccess(Integer integer) {
                out.add(integer);
            }
        });
        later.forEach(Runnable::run);
        // Still 4, the results of the four earlier chains: the 7 fired after cancel was not
        // delivered.
        assertEquals(4, out.size());

        // thread switching goes through the handler
        List<String> threads = new ArrayList<>();
        // Both methods run the action on the calling thread and only record which kind of switch
        // was asked for.
        ITaskThreadHandler handler = new ITaskThreadHandler() {
            @Override
            public void handleInMainThread(Action0 action) {
                threads.add("main");
                action.call();
            }

            @Override
            public void handleInSubThread(Action0 action) {
                threads.add("sub");
                action.call();
            }
        };
        Tasker.just(1).runOnSubThread(handler).map(v -> v + 1).runOnMainThread(handler).await(out::add);
        assertEquals(2, out.get(4));
        // containsAll checks that both switches happened, not their order.
        assertTrue(threads.containsAll(java.util.Arrays.asList("sub", "main")));
    }
}
