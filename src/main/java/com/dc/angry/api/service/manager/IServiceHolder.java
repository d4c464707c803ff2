/*
 * Looks services up by class or reflective Type plus a tag, either directly or as a task, and
 * registers a provider object under a type and tag. from() gives every tag's factory for one
 * class.
 */
package com.dc.angry.api.service.manager;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/** One group's services, as factories keyed by type and tag. */
public interface IServiceHolder {
    <T> T find(Class<T> cls, String tag);

    Object find(Type type, String tag);

    ITask<Object> findWithTask(Class<?> cls, String tag);

    <T> Map<String, Func0<T>> from(Class<T> cls);

    /**
     * getExtras gives the extra strings recorded for one type; getTypeWithExtras gives them for
     * every type at once.
     */
    List<String> getExtras(Type type);

    Map<Type, List<String>> getTypeWithExtras();

    void register(Class<?> type, String tag, Object provider);

    void register(Type type, String tag, Object provider);
}
