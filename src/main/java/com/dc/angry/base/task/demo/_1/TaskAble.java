/*
 * Builds lazy, chainable tasks: a root stage that emits null, then stages made by create, each
 * wrapping the previous stage's task. All stages of one chain share a single Disposable, so
 * cancelling it stops stages that have not run yet and drops pending callbacks. Nothing runs until
 * the task from toTask is awaited. That call walks back to RootTask, which fires onSuccess(null),
 * and each stage's action passes its result on to the next awaiter.
 */
package com.dc.angry.base.task.demo._1;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

public class TaskAble<T> {
    /**
     * Start of every chain: on await it calls onSuccess(null) unless cancelled. Any Exception
     * thrown synchronously by the awaiter, including by later stages running inside the same call,
     * goes to that awaiter's onError. It returns the shared disposable either way.
     */
    private static class RootTask<T> implements ICancelableTask<T> {
        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        private IDisposable disposable;

        @Override
        public IDisposable await(IAwait1<T> await) {
            if (!disposable.isCanceled()) {
                try {
                    await.onSuccess(null);
                } catch (Exception e) {
                    await.onError(e);
                }
            }
            return disposable;
        }
    }

    private static class Disposable implements IDisposable {
        private volatile boolean canceled = false;
        /**
         * Points at itself until wrap is called; after that, isCanceled reports the wrapped
         * disposable's state and this object's own flag is no longer read.
         */
        private IDisposable base = this;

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

    private TaskAble() {
    }

    private IDisposable disposable;
    private ICancelableTask<T> base;

    public static <T> TaskAble<T> empty() {
        return TaskAble.init();
    }

    public static TaskAble<Void> error() {
        return TaskAble.init()
                .create((i, n) -> n.onError(new RuntimeException("just error")));
    }

    private static <T> TaskAble<T> init() {
        TaskAble<T> taskAble = new TaskAble<>();
        Disposable disposable = new Disposable();
        taskAble.disposable = disposable;
        taskAble.base = new RootTask<>(disposable);
        return taskAble;
    }

    /**
     * The supplier is called on each await, not when the chain is built.
     */
    public static <T> TaskAble<T> just(Func0<T> just) {
        return TaskAble.init()
                .create((i, n) -> n.onSuccess(just.call()));
    }

    public static <T> TaskAble<T> just(T value) {
        return TaskAble.init()
                .create((i, n) -> n.onSuccess(value));
    }

    /**
     * Both callbacks check the disposable first, so a result that arrives after cancel is dropped
     * instead of reaching the action.
     */
    private static <T> IAwait1<T> newAwait(IDisposable disposable,
                                           Action1<T> action,
                                           Action1<Throwable> onError) {
        return new IAwait1<T>() {
            final IDisposable boundDisposable;
            final Action1 successAction;
            final Action1 errorAction;

            {
                this.boundDisposable = disposable;
                this.successAction = action;
                this.errorAction = onError;
            }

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

    public static <T> TaskAble<T> success(T value) {
        return TaskAble.init()
                .create((i, n) -> n.onSuccess(value));
    }

    private <OUT> TaskAble<OUT> create(Action2<T, IAwait1<OUT>> create) {
        return create(create, (e, n) -> n.onError(e));
    }

    /**
     * Every operator comes here. When the new stage's task is awaited, it awaits the current stage
     * with an awaiter that hands a value to create, or an error to error, along with the
     * downstream awaiter. The new TaskAble keeps the same disposable, so the whole chain cancels
     * together.
     */
    private <OUT> TaskAble<OUT> create(Action2<T, IAwait1<OUT>> create, Action2<Throwable, IAwait1<OUT>> error) {
        ICancelableTask<OUT> base = await -> {
            if (!disposable.isCanceled()) {
                this.base.await(TaskAble.newAwait(disposable, i -> create.call(i, await), e -> error.call(e, await)));
            }
            return disposable;
        };
        TaskAble<OUT> taskAble = new TaskAble<>();
        taskAble.base = base;
        taskAble.disposable = disposable;
        return taskAble;
    }

    public <OUT> TaskAble<OUT> map(Func1<OUT, T> map) {
        return create((i, n) -> n.onSuccess(map.call(i)));
    }

    public TaskAble<T> runOnMainThread(ITaskThreadHandler tth) {
        return create((i, n) -> tth.handleInMainThread(() -> n.onSuccess(i)),
                (e, n) -> tth.handleInMainThread(() -> n.onError(e)));
    }

    public TaskAble<T> runOnSubThread(ITaskThreadHandler tth) {
        return create((i, n) -> tth.handleInSubThread(() -> n.onSuccess(i)),
                (e, n) -> tth.handleInSubThread(() -> n.onError(e)));
    }

    /**
     * The inner task's results go to the downstream awaiter. The disposable it returns is wrapped
     * onto this chain's, so cancelling the chain also reads as cancelled inside the inner task.
     */
    public <OUT> TaskAble<OUT> taskMap(Func1<ICancelableTask<OUT>, T> map) {
        return create((i, n) -> map.call(i)
                .await(TaskAble.newAwait(disposable, n::onSuccess, n::onError))
                .wrap(disposable));
    }

    public ICancelableTask<T> toTask() {
        return base;
    }
}
