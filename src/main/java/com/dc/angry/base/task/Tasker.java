/*
 * Builds lazy chains of asynchronous steps on top of ITask and IAwait. Each chain starts from a
 * RootTask that, when awaited, remembers its awaiter and pushes a null value into it. Every
 * operator wraps the previous stage's task, so a value travels from the root through each stage's
 * success or error callback to the final awaiter. All stages of one chain share that RootTask,
 * whose retry and reset counters let the repeat and retry operators re-run the chain from the
 * root, and they share a cancellation handle that stops delivery. Nothing runs until one of the
 * await methods or toTask().await is called.
 */
package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.task.api.ICancel;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

/**
 * Tasker
 * 任务管理工具类
 * create：可以根据上一步的返回结果，完成相应的操作，并将新的任务的返回结果继续返回给外部
 * map：可以根据上一步的返回结果包装出新的结果，继续返回给外部使用。
 *
 * @param <T> 当前任务模式运行后，返回的结果类
 */
public class Tasker<T> {
    /**
     * Task this stage awaits for its input; for the head of a chain it is the RootTask itself.
     */
    private ITask<T> base;
    /**
     * Cancellation handle shared with every stage built from this one; newCancel may replace it
     * with a wrapper.
     */
    private IDisposable disposable;
    /**
     * Root of the chain, shared by all its stages, used to re-dispatch and to read the retry and
     * reset counters.
     */
    private RootTask<?> dispatcher;

    /**
     * The default error handler passes upstream errors downstream unchanged.
     */
    private <OUT> Tasker<OUT> create(Action2<T, IAwait<OUT>> action) {
        return create(action, (it, out) -> out.onError(it));
    }

    /**
     * An exception thrown by action reaches the error handler, because newAwait runs the success
     * callback through easyTry with the error callback as handler; this is how a throwing map
     * turns into a downstream error.
     */
    private <OUT> Tasker<OUT> create(Action2<T, IAwait<OUT>> action, Action2<Throwable, IAwait<OUT>> error) {
        return newTasker(await -> {
            if (!this.disposable.isCanceled()) {
                base.await(Tasker.newAwait(dispatcher, this.disposable,
                        it -> action.call(it, await),
                        it -> error.call(it, await)));
            }
        });
    }

    /**
     * newCancel runs once when the stage is built and before newTasker, so the new stage copies
     * the wrapping handle whose cancel also fires the ICancel.
     */
    private <OUT> Tasker<OUT> create(Action3<T, IAwait<OUT>, ICancel> action) {
        ICancel cancel = newCancel();
        return newTasker(await -> {
            if (!this.disposable.isCanceled()) {
                base.await(Tasker.newAwait(dispatcher, this.disposable,
                        it -> action.call(it, await, cancel),
                        await::onError));
            }
        });
    }

    /**
     * Does nothing when call is null. If call throws and handle is present, the error goes to
     * handle; if handle also throws, or there is no handle, the last exception is only printed.
     */
    private static <T> void easyTry(T target, Action1<T> call, Action1<Throwable> handle) {
        if (call != null) {
            try {
                call.call(target);
            } catch (Throwable t) {
                if (handle != null) {
                    try {
                        handle.call(t);
                        return;
                    } catch (Throwable throwable) {
                        t = throwable;
                    }
                }
                t.printStackTrace();
            }
        }
    }

    public static <T> Tasker<T> empty() {
        return init();
    }

    public static <T> ITask<T> error(Throwable error) {
        return Tasker.<T>init().<T>create((v, __) -> __.onError(error)).toTask();
    }

    /**
     * The root's null value is ignored; call runs again on every dispatch of the root.
     */
    public static <T> Tasker<T> from(Func0<ITask<T>> call) {
        return Tasker.<T>init().taskMap(v -> call.call());
    }

    public static <T> Tasker<T> from(ITask<T> base) {
        return Tasker.<T>init().taskMap(v -> base);
    }

    public static <T> Tasker<T> from(ITask<T> base, Action1<T> success, Action1<Throwable> error) {
        return Tasker.<T>init().taskMap(v -> base, success, error);
    }

    /**
     * The new stage's base and dispatcher are the same RootTask, and it shares the stage's
     * disposable.
     */
    private static <T> Tasker<T> init() {
        Tasker<T> tasker = new Tasker<>();
        tasker.disposable = new Disposable();
        tasker.base = new RootTask<>(tasker.disposable);
        tasker.dispatcher = (RootTask<?>) tasker.base;
        return tasker;
    }

    public static <T> Tasker<T> just(Func0<T> call) {
        return Tasker.<T>init().create((__, out) -> out.onSuccess(call.call()));
    }

    public static <T> Tasker<T> just(T t) {
        return Tasker.<T>init().create((__, out) -> out.onSuccess(t));
    }

    /**
     * Each awaiter delivers at most one callback per pair of root retry and reset versions, and
     * none after cancellation.
     */
    private static <T> IAwait<T> newAwait(RootTask<?> root, IDisposable disposable, Action1<T> success, Action1<Throwable> error) {
        return new IAwait<T>() {
            private boolean consumed;
            private int mRetryVersion;
            private int mResetVersion;

            {
                mRetryVersion = -1;
                mResetVersion = -1;
            }

            final Action1<T> successAction = success;
            final Action1<Throwable> errorAction = error;
            final IDisposable taskDisposable = disposable;
            final RootTask<?> taskDispatcher = root;

            @Override
            public void onError(Throwable t) {
                if (taskConsumed()) return;
                easyTry(t, errorAction, null);
            }

            @Override
            public void onSuccess(T t) {
                if (taskConsumed()) return;
                easyTry(t, successAction, errorAction);
            }

            // Example: on the first pass the versions are 0 and -1, so the first call stores them
            // and returns false. A second call at those versions returns true and is dropped.
            // After dispatch raises retry to 1, the next call passes again.
            private boolean taskConsumed() {
                if (taskDisposable.isCanceled()) return true;
                if (consumed) {
                    if (mRetryVersion == taskDispatcher.getRetryVersion() &&
                            mResetVersion == taskDispatcher.getResetVersion()) {
                        return true;
                    }
                }
                mRetryVersion = taskDispatcher.getRetryVersion();
                mResetVersion = taskDispatcher.getResetVersion();
                consumed = true;
                return false;
            }

            // Cancelling this chain's handle then also cancels the subscribed task's handle; wrap
            // keeps the handles it already held as well.
            @Override
            public void onSubscribe(IDisposable d) {
                taskDisposable.wrap(d);
            }
        };
    }

    /**
     * Makes the Tasker's handle a new Disposable that cancels the previous handle and then calls
     * the returned Cancel.
     */
    private ICancel newCancel() {
        Cancel cancel = new Cancel();
        Disposable disposable = new Disposable() {
            @Override
            public void cancel() {
                super.cancel();
                cancel.call();
            }
        };
        disposable.wrap(this.disposable);
        this.disposable = disposable;
        return cancel;
    }

    /**
     * The new stage reads from the given task but keeps this chain's handle and root.
     */
    private <OUT> Tasker<OUT> newTasker(ITask<OUT> base) {
        Tasker<OUT> tasker = new Tasker<>();
        tasker.base = base;
        tasker.disposable = Tasker.this.disposable;
        tasker.dispatcher = Tasker.this.dispatcher;
        return tasker;
    }

    /**
     * An exception from call, or a null task from it, goes to await.onError instead of escaping.
     */
    private <O, I> void safeCall(Func1<ITask<O>, I> call, I in, Action1<O> success, Action1<Throwable> error, IAwait<?> await) {
        try {
            call.call(in).await(Tasker.newAwait(Tasker.this.dispatcher,
                    Tasker.this.disposable,
                    success,
                    error));
        } catch (Throwable t) {
            await.onError(t);
        }
    }

    /**
     * Same as above, but call also receives the root retry version.
     */
    private <O, I> void safeCall(Func2<ITask<O>, I, Integer> call, I in, int version, Action1<O> success, Action1<Throwable> error, IAwait<?> await) {
        try {
            call.call(in, version).await(Tasker.newAwait(Tasker.this.dispatcher,
                    Tasker.this.disposable,
                    success,
                    error));
        } catch (Throwable t) {
            await.onError(t);
        }
    }

    public static <T> ITask<T> success(T t) {
        return Tasker.<T>init().<T>create((__, out) -> out.onSuccess(t)).toTask();
    }

    /**
     * Starts the chain and discards both result and error.
     */
    public void await() {
        toTask().await(new StubAwait<T>());
    }

    /**
     * Errors are only printed.
     */
    public void await(Action1<T> success) {
        toTask().await(new StubAwait<T>() {
            @Override
            public void onSuccess(T t) {
                success.call(t);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void await(Action1<T> success, Action1<Throwable> error) {
        toTask().await(new StubAwait<T>() {
            @Override
            public void onSuccess(T t) {
                success.call(t);
            }

            @Override
            public void onError(Throwable t) {
                error.call(t);
            }
        });
    }

    public void await(IAwait<T> awaiter) {
        ITask<T> task = toTask();
        task.await(awaiter);
    }

    /**
     * The flag is false on the first pass and true once the root has repeated or been reset.
     */
    public <OUT> Tasker<OUT> detect(Func2<OUT, T, Boolean> call) {
        return create((last, out) -> out.onSuccess(call.call(last, Tasker.this.dispatcher.isRepeated())));
    }

    /**
     * Recovery: a success of the task returned for an error becomes this stage's success, and its
     * failure becomes the error.
     */
    public Tasker<T> doOnError(Func1<ITask<T>, Throwable> call) {
        return create((last, out) -> out.onSuccess(last), (error, out) -> {
            safeCall(call, error, out::onSuccess, out::onError, out);
        });
    }

    public <E extends Throwable> Tasker<T> doOnError(Class<E> tClass, Func1<ITask<T>, E> call) {
        return create((last, out) -> out.onSuccess(last), (error, out) -> {
            Class<?> eClass = error.getClass();
            // Subclasses of tClass also match; any other error is passed on unchanged.
            if (tClass.isAssignableFrom(eClass)) {
                safeCall(call, (E) error, out::onSuccess, out::onError, out);
            } else {
                out.onError(error);
            }
        });
    }

    public <OUT> Tasker<OUT> hookMap(Action2<T, IAwait<OUT>> action) {
        return create(action);
    }

    public <OUT> Tasker<OUT> hookMap(Action3<T, IAwait<OUT>, ICancel> action) {
        return create(action);
    }

    public <OUT> Tasker<OUT> map(Func1<OUT, T> call) {
        return create((last, out) -> out.onSuccess(call.call(last)));
    }

    /**
     * When the returned task succeeds, the root dispatches again and the whole chain re-runs from
     * the root. This stage hands no value downstream, only errors.
     */
    public <ANY> Tasker<T> repeatWhen(Func1<ITask<ANY>, T> call) {
        return create((last, out) ->
                safeCall(call, last, it -> Tasker.this.dispatcher.dispatch(), out::onError, out));
    }

    /**
     * The version is 0 on the first pass and 1 after one repeat.
     */
    public <ANY> Tasker<T> repeatWhen(Func2<ITask<ANY>, T, Integer> call) {
        return create((last, out) ->
                safeCall(call, last, dispatcher.getRetryVersion(),
                        it -> Tasker.this.dispatcher.dispatch(), out::onError, out));
    }

    /**
     * reset runs before dispatch, so after dispatch the retry version is back at 0 while the reset
     * version has grown, and isRepeated reports true.
     */
    public <ANY> Tasker<T> repeatWithReset(Func1<ITask<ANY>, T> call) {
        return create((last, out) -> {
            safeCall(call, last, it -> {
                        Tasker.this.dispatcher.reset();
                        Tasker.this.dispatcher.dispatch();
                    },
                    out::onError, out);
        });
    }

    /**
     * Values pass through. An error runs call, and success of the returned task re-runs the chain
     * from the root; its failure goes downstream.
     */
    public <O> Tasker<T> retryWhen(Func1<ITask<O>, Throwable> call) {
        return create((last, out) -> {
            out.onSuccess(last);
        }, (error, out) -> {
            safeCall(call, error, it -> Tasker.this.dispatcher.dispatch(), out::onError, out);
        });
    }

    public <O> Tasker<T> retryWhen(Func2<ITask<O>, Throwable, Integer> call) {
        return create((last, out) -> {
            out.onSuccess(last);
        }, (error, out) -> {
            safeCall(call, error, dispatcher.getRetryVersion(), it -> Tasker.this.dispatcher.dispatch(), out::onError, out);
        });
    }

    /**
     * Both success and error are re-posted through the handler's main-thread call; ordering
     * between them depends on that handler.
     */
    public Tasker<T> runOnMainThread(ITaskThreadHandler handler) {
        return create((last, out) -> handler.handleInMainThread(() -> out.onSuccess(last)),
                (error, out) -> handler.handleInMainThread(() -> out.onError(error)));
    }

    public Tasker<T> runOnSubThread(ITaskThreadHandler handler) {
        return create((last, out) -> handler.handleInSubThread(() -> out.onSuccess(last)),
                (error, out) -> handler.handleInSubThread(() -> out.onError(error)));
    }

    public <OUT> Tasker<OUT> taskMap(Func1<ITask<OUT>, T> call) {
        return taskMap(call, null, null);
    }

    /**
     * The result is forwarded before the optional side callbacks run, and an exception from those
     * callbacks is only printed. An exception from call itself becomes this stage's error through
     * create.
     */
    public <OUT> Tasker<OUT> taskMap(Func1<ITask<OUT>, T> call, Action1<OUT> success, Action1<Throwable> error) {
        return create((last, out) -> {
            call.call(last).await(Tasker.newAwait(dispatcher, disposable, item -> {
                out.onSuccess(item);
                easyTry(item, success, null);
            }, t -> {
                out.onError(t);
                easyTry(t, error, null);
            }));
        });
    }

    public <OUT> Tasker<OUT> toError(Throwable err) {
        return create((last, out) -> out.onError(err));
    }

    /**
     * onSubscribe comes before base.await so the awaiter can link cancellation before any value
     * arrives.
     */
    public ITask<T> toTask() {
        return out -> {
            out.onSubscribe(disposable);
            base.await(out);
        };
    }

    /**
     * Cancelling a Disposable also cancels the one it wraps, so cancellation spreads along a chain
     * of wrapped handles.
     */
    static class Disposable implements IDisposable {
        private boolean canceled = false;
        private IDisposable decorate;

        @Override
        public void cancel() {
            // The self check prevents endless recursion when a handle wraps itself.
            if (decorate != null && decorate != this)
                decorate.cancel();
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void wrap(IDisposable delegate) {
            IDisposable previous = decorate;
            if (delegate == this || delegate == previous) return;
            if (previous == null || previous == this) {
                decorate = delegate;
                return;
            }
            decorate = new Disposable() {
                @Override
                public void cancel() {
                    super.cancel();
                    previous.cancel();
                    if (delegate != null) delegate.cancel();
                }
            };
        }
    }

    /**
     * Head of every chain. It keeps the latest awaiter and the counters used to tell passes apart.
     */
    private static class RootTask<T> implements ITask<T> {
        private int mRetryVersion = -1;
        private int mResetVersion = -1;
        private IAwait<T> cache;
        private IDisposable disposable;

        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        /**
         * The retry version grows before the value is emitted, so the first dispatch moves it from
         * -1 to 0. With no awaiter yet, or after cancellation, nothing happens.
         */
        private void dispatch() {
            if (disposable.isCanceled()) return;
            if (cache != null) {
                ++mRetryVersion;
                cache.onSuccess(null);
            }
        }

        private int getResetVersion() {
            return mResetVersion;
        }

        private int getRetryVersion() {
            return mRetryVersion;
        }

        /**
         * Example: after the first dispatch the versions are 0 and -1, so the result is false.
         * After a repeat, retry is 1; after a reset and dispatch, retry is 0 and reset is 0; both
         * give true.
         */
        private boolean isRepeated() {
            return mRetryVersion > 0 || mResetVersion >= 0;
        }

        /**
         * Setting retry to -1 makes the following dispatch count from 0 again.
         */
        private void reset() {
            mRetryVersion = -1;
            ++mResetVersion;
        }

        @Override
        public void await(IAwait<T> out) {
            this.cache = out;
            dispatch();
        }
    }

    /**
     * No-op awaiter whose callbacks can be overridden selectively.
     */
    public static class StubAwait<T> implements IAwait<T> {
        @Override
        public void onSuccess(T t) {
        }

        @Override
        public void onError(Throwable t) {
        }

        @Override
        public void onSubscribe(IDisposable disposable) {
        }
    }
}
