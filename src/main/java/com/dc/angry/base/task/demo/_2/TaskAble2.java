/*
 * Works like the first demo's lazy chain, but await returns nothing and cancellation is handed out
 * through IAwait2.onSubscribe instead. The task from toTask first passes the chain's shared
 * Disposable to onSubscribe, then awaits the last stage. That walks back to RootTask, which emits
 * null through every stage. In taskMap, an inner task built the same way calls onSubscribe on the
 * awaiter made by newAwait. That awaiter wraps the inner disposable onto this chain's, so both
 * cancel together.
 */
package com.dc.angry.base.task.demo._2;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

public class TaskAble2<T> {
    private static class RootTask<T> implements ICancelableTask2<T> {
        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        private IDisposable disposable;

        /**
         * Emits null unless cancelled; synchronous exceptions from the awaiter, or from the stages
         * it triggers, go to onError. Unlike toTask, it never calls onSubscribe.
         */
        @Override
        public void await(IAwait2<T> await) {
            if (!disposable.isCanceled()) {
                try {
                    await.onSuccess(null);
                } catch (Exception e) {
                    await.onError(e);
                }
            }
        }
    }

    private static class Disposable implements IDisposable {
        private volatile boolean canceled = false;
        /**
         * Refers to itself until wrap; afterwards isCanceled follows the wrapped disposable and
         * ignores this object's own cancel flag.
         */
        private volatile IDisposable base = this;

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            if (base == this) {
                return canceled;
            }
            return base.isCanceled();
        }

        @Override
        public void wrap(IDisposable base) {
            this.base = base;
        }
    }

    private TaskAble2() {
    }

    private IDisposable disposable;
    private ICancelableTask2<T> base;

    public static <T> TaskAble2<T> empty() {
        return TaskAble2.init();
    }

    public static TaskAble2<Void> error() {
        return TaskAble2.init()
                .create((i, n) -> n.onError(new RuntimeException("just error")));
    }

    private static <T> TaskAble2<T> init() {
        TaskAble2<T> taskAble = new TaskAble2<>();
        Disposable disposable = new Disposable();
        taskAble.disposable = disposable;
        taskAble.base = new RootTask<>(disposable);
        return taskAble;
    }

    /**
     * The supplier runs on each await, not when the chain is built.
     */
    public static <T> TaskAble2<T> just(Func0<T> just) {
        return TaskAble2.init()
                .create((i, n) -> n.onSuccess(just.call()));
    }

    public static <T> TaskAble2<T> just(T value) {
        return TaskAble2.init()
                .create((i, n) -> n.onSuccess(value));
    }

    private static <T> IAwait2<T> newAwait(IDisposable disposable,
                                           Action1<T> action,
                                           Action1<Throwable> onError) {
        return new IAwait2<T>() {
            final IDisposable boundDisposable;
            final Action1 successAction;
            final Action1 errorAction;

            {
                this.boundDisposable = disposable;
                this.successAction = action;
                this.errorAction = onError;
            }

            // Makes the disposable handed in by an inner task report this chain's cancellation,
            // which is how taskMap links the two.
            @Override
            public void onSubscribe(IDisposable _disposable) {
                _disposable.wrap(boundDisposable);
            }

            // Once the bound disposable is cancelled, late results and errors are dropped here.
            @Override
            public void onSuccess(T value) {
                if (boundDisposable.isCanceled()) {
                    return;
                }
                successAction.call(value);
            }

            @Override
            public void onError(Throwable e) {
                if (boundDisposable.isCanceled()) {
                    return;
                }
                errorAction.call(e);
            }
        };
    }

    public static <T> TaskAble2<T> success(T value) {
        return TaskAble2.init()
                .create((i, n) -> n.onSuccess(value));
    }

    private <OUT> TaskAble2<OUT> create(Action2<T, IAwait2<OUT>> create) {
        return create(create, (e, n) -> n.onError(e));
    }

    /**
     * Every operator comes here. The new stage, when awaited and not yet cancelled, awaits the
     * current stage with an awaiter that passes a value to create, or an error to error, with the
     * downstream awaiter. The new TaskAble2 keeps the same disposable so one cancel covers the
     * chain.
     */
    private <OUT> TaskAble2<OUT> create(Action2<T, IAwait2<OUT>> create, Action2<Throwable, IAwait2<OUT>> error) {
        ICancelableTask2<OUT> base = await -> {
            if (!disposable.isCanceled()) {
                this.base.await(TaskAble2.newAwait(disposable, i -> create.call(i, await), e -> error.call(e, await)));
            }
        };
        TaskAble2<OUT> taskAble = new TaskAble2<>();
        taskAble.base = base;
        taskAble.disposable = disposable;
        return taskAble;
    }

    public <OUT> TaskAble2<OUT> map(Func1<OUT, T> map) {
        return create((i, n) -> n.onSuccess(map.call(i)));
    }

    public TaskAble2<T> runOnMainThread(ITaskThreadHandler tth) {
        return create((i, n) -> tth.handleInMainThread(() -> n.onSuccess(i)),
                (e, n) -> tth.handleInMainThread(() -> n.onError(e)));
    }

    public TaskAble2<T> runOnSubThread(ITaskThreadHandler tth) {
        return create((i, n) -> tth.handleInSubThread(() -> n.onSuccess(i)),
                (e, n) -> tth.handleInSubThread(() -> n.onError(e)));
    }

    /**
     * The link to this chain's cancellation depends on the inner task calling onSubscribe on the
     * awaiter given to it.
     */
    public <OUT> TaskAble2<OUT> taskMap(Func1<ICancelableTask2<OUT>, T> map) {
        return create((i, n) -> map.call(i)
                .await(TaskAble2.newAwait(disposable, n::onSuccess, n::onError)));
    }

    /**
     * onSubscribe runs before any stage, so the caller holds the disposable before the chain
     * starts.
     */
    public ICancelableTask2<T> toTask() {
        return await -> {
            await.onSubscribe(disposable);
            this.base.await(await);
        };
    }
}
