/*
 * Small task combinators.
 */
package com.dc.angry.utils;

import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public class TaskUtil {

    /**
     * The task's result paired with value; an error passes through.
     */
    public static <A, B> ITask<Tuple2<A, B>> combine(ITask<A> task, B value) {
        return Tasker.from(task).<Tuple2<A, B>>map(result -> new Tuple2<>(result, value)).toTask();
    }

    /**
     * Runs the task and answers value in place of its result; an error passes through.
     */
    public static <T, R> ITask<R> replace(ITask<T> task, R value) {
        return Tasker.from(task).<R>map(result -> value).toTask();
    }
}
