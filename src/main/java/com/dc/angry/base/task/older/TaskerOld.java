/*
 * Chains old-style tasks behind a Source: each operator returns a new TaskerOld whose base awaits
 * the previous base, and every tasker in a chain holds the same Source. Awaiting first registers
 * the awaiter down the chain to the Source, then calls dispatch, which sends null into the first
 * stage and runs the chain synchronously. createAwaiter lets each wrapped awaiter deliver only its
 * first outcome and turns exceptions from the success action into errors. repeatWhen and retryWhen
 * rerun the chain by dispatching the source again.
 */
package com.dc.angry.base.task.older;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;

public class TaskerOld<T> {
    private Source<?> source;
    private ITaskOld<T> base;

    private TaskerOld(ITaskOld<T> base) {
        this.base = base;
    }

    /**
     * The source is set after firstTaskMap because that call copies the field while it is still
     * null.
     */
    public static <TR> TaskerOld<TR> Create(ITaskOld<TR> create) {
        Source<TR> source = new Source<>();
        TaskerOld<TR> tasker = new TaskerOld<>(source)
                .firstTaskMap(i -> create);
        tasker.source = source;
        return tasker;
    }

    public static <TR> ITaskOld<TR> Error(Throwable exception) {
        return TaskerOld.<TR>Create(next -> next.onError(exception))
                .toTask();
    }

    public static <TR> TaskerOld<TR> Just(Func0<TR> just) {
        Source<TR> source = new Source<>();
        TaskerOld<TR> tasker = new TaskerOld<>(source)
                .firstTaskMap(it -> next -> next.onSuccess(just.call()));
        tasker.source = source;
        return tasker;
    }

    public static <TR> TaskerOld<TR> Just(TR just) {
        Source<TR> source = new Source<>();
        TaskerOld<TR> tasker = new TaskerOld<>(source)
                .firstTaskMap(it -> next -> next.onSuccess(just));
        tasker.source = source;
        return tasker;
    }

    /**
     * Unlike the other factories, this returns a plain task with no Source; it calls onSuccess as
     * soon as it is awaited.
     */
    public static <TR> ITaskOld<TR> Success(TR success) {
        return next -> next.onSuccess(success);
    }

    private static <TR> TaskerOld<TR> create(Source<?> source, ITaskOld<TR> create) {
        TaskerOld<TR> tasker = new TaskerOld<>(create);
        tasker.source = source;
        return tasker;
    }

    /**
     * hadPassed lets each awaiter deliver one outcome only and ignore later calls. An exception
     * thrown by the success action is handed to the error action.
     */
    private <R> IAwaitOld<R> createAwaiter(Action1<R> newOnSuccess, Action1<Throwable> newOnError) {
        return new IAwaitOld<R>() {
            private boolean hadPassed;

            final Action1 onSuccessAction;
            final Action1 onErrorAction;

            {
                onSuccessAction = newOnSuccess;
                onErrorAction = newOnError;
            }

            @Override
            public void onError(Throwable error) {
                if (hadPassed) {
                    return;
                }
                onErrorAction.call(error);
                hadPassed = true;
            }

            @Override
            public void onSuccess(R result) {
                if (hadPassed) {
                    return;
                }
                try {
                    onSuccessAction.call(result);
                } catch (Throwable e) {
                    onErrorAction.call(e);
                }
                hadPassed = true;
            }
        };
    }

    /**
     * Used by the factories to plug a task in behind the Source. When the source emits, map turns
     * the value into a task, and its results reach the downstream awaiter through a fresh
     * createAwaiter.
     */
    private <TN> TaskerOld<TN> firstTaskMap(Func1<ITaskOld<TN>, T> map) {
        ITaskOld<TN> createTask = awaiter -> {
            TaskerOld<T> that = this;
            base.await(new IAwaitOld<T>() {
                final Func1<ITaskOld<TN>, T> func;
                final IAwaitOld<TN> target;

                {
                    this.func = map;
                    this.target = awaiter;
                }

                @Override
                public void onError(Throwable error) {
                    target.onError(error);
                }

                @Override
                public void onSuccess(T result) {
                    ITaskOld<TN> task = func.call(result);
                    task.await(that.createAwaiter(target::onSuccess, target::onError));
                }
            });
        };
        TaskerOld<TN> tasker = TaskerOld.create(source, createTask);
        return tasker;
    }

    /**
     * The awaiter is registered before dispatch because Source sends only to the awaiter it was
     * given. Outcomes here are discarded.
     */
    public void await() {
        base.await(createAwaiter(i -> {
        }, e -> {
        }));
        if (source != null) {
            source.dispatch();
        }
    }

    /**
     * An error is rethrown wrapped in a RuntimeException on the dispatching call.
     */
    public void await(Action1<T> onSuccess) {
        base.await(createAwaiter(onSuccess, error -> {
            throw new RuntimeException(error);
        }));
        if (source != null) {
            source.dispatch();
        }
    }

    public void await(Action1<T> onSuccess, Action1<Throwable> onError) {
        base.await(createAwaiter(onSuccess, onError));
        if (source != null) {
            source.dispatch();
        }
    }

    public void await(IAwaitOld<T> awaiter) {
        base.await(awaiter);
        if (source != null) {
            source.dispatch();
        }
    }

    public TaskerOld<T> doOnError(Func1<ITaskOld<T>, Throwable> value) {
        ITaskOld<T> createTask = awaiter -> base.await(createAwaiter(awaiter::onSuccess, e -> {
            ITaskOld<T> task = value.call(e);
            task.await(createAwaiter(awaiter::onSuccess, awaiter::onError));
        }));
        return create(source, createTask);
    }

    /**
     * Only errors of the given class or a subclass are replaced by func's task; other errors pass
     * through. An exception thrown while building or awaiting the fallback is passed on as the
     * error.
     */
    public <TE extends Throwable> TaskerOld<T> doOnError(Class<TE> exException, Func1<ITaskOld<T>, TE> func) {
        ITaskOld<T> createTask = awaiter -> base.await(createAwaiter(awaiter::onSuccess, e -> {
            try {
                if (exException.isAssignableFrom(e.getClass())) {
                    ((ITaskOld<T>) func.call((TE) e))
                            .await(createAwaiter(awaiter::onSuccess, awaiter::onError));
                } else {
                    awaiter.onError(e);
                }
            } catch (Throwable err) {
                awaiter.onError(err);
            }
        }));
        return create(source, createTask);
    }

    public <TN> TaskerOld<TN> map(Func1<TN, T> map) {
        ITaskOld<TN> createTask = awaiter -> base.await(createAwaiter(
                it -> awaiter.onSuccess(map.call(it)),
                awaiter::onError));
        return create(source, createTask);
    }

    /**
     * Each success value goes only to func, never to the downstream awaiter. When func's task
     * succeeds, the source is dispatched again; errors from either task go downstream.
     */
    public TaskerOld<T> repeatWhen(Func1<ITaskOld<Void>, T> func) {
        ITaskOld<T> createTask = awaiter -> base.await(createAwaiter(
                it -> func.call(it)
                        .await(createAwaiter(unit -> repeatWhen(func).await(awaiter),
                                awaiter::onError)),
                awaiter::onError));
        return create(source, createTask);
    }

    /**
     * On error, retryWhen decides: if its task succeeds, the source is dispatched again to rerun
     * the chain; if it fails, that failure goes downstream.
     */
    public TaskerOld<T> retryWhen(Func1<ITaskOld<Void>, Throwable> retryWhen) {
        ITaskOld<T> createTask = awaiter -> base.await(createAwaiter(awaiter::onSuccess,
                error -> retryWhen.call(error)
                        .await(createAwaiter(unit -> retryWhen(retryWhen).await(awaiter), awaiter::onError))));
        return create(source, createTask);
    }

    public <TN> TaskerOld<TN> taskMap(Func1<ITaskOld<TN>, T> map) {
        ITaskOld<TN> createTask = next -> base.await(createAwaiter(
                value -> map.call(value)
                        .await(createAwaiter(next::onSuccess, next::onError)),
                next::onError));
        return create(source, createTask);
    }

    /**
     * Each await of the returned task subscribes and then dispatches the source, so every await
     * reruns the chain from the start.
     */
    public ITaskOld<T> toTask() {
        return awaiter -> {
            base.await(createAwaiter(awaiter::onSuccess, awaiter::onError));
            source.dispatch();
        };
    }

}
