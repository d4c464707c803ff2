/*
 * Defines the interceptor contract used with @Aop. InvokeContext carries one call's data: the
 * arguments, the target object, the annotation being applied, the return value or exception, and a
 * free extra map. It also carries a Val that holds the method and its @Aop list. Val is built once
 * per Method and reused from a static cache, so annotation scanning is not repeated on each call.
 * SyncMethodException is an unchecked exception that carries a numeric code and a user message.
 */
package com.dc.angry.api.aop.interfaces;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.base.ex.IBusinessCodeException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IInvokeHandler {
    final class InvokeContext {
        /**
         * Shared by all contexts and never cleared. Each Method reflected here keeps its Val for
         * the life of the class.
         */
        private static final Map<Method, Val> cache = new ConcurrentHashMap<>();

        //参数
        public final Object[] params;
        //提取到的函数相关信息
        public final Val val;
        //此方法所在的对象
        public final Object object;
        //注解
        public Aop interceptor;
        //代理对象
        public Object delegateObject;
        //异常
        public Throwable exception;
        //返回值
        public Object returnValue;
        /**
         * A new empty map is made for each context, so entries last only for this one call.
         */
        public final Map<Type, Object> extraMap = new HashMap<>();
        public boolean syncErr = false;

        public InvokeContext(Method method, Object object, Object[] args) {

            // On a cache miss, the assignment inside put both stores the new Val and sets the
            // final field in one step.
            Val cachedVal = cache.get(method);
            if (cachedVal != null) {
                val = cachedVal;
            } else {
                cache.put(method, val = new Val(method));
            }
            this.object = object;
            // A reflective proxy passes null for a method with no parameters. Using an empty array
            // lets handlers read params.length without a null check.
            this.params = args == null ? new Object[0] : args;
        }
    }

    final class Val {
        public final Method method;
        public final List<Aop> aopAnnotations = new ArrayList<>();

        public Val(Method method) {
            this.method = method;
            //收集方法上的 Aop 注解（包括重复注解容器 Aops 中的）
            Annotation[] annotations = method.getAnnotations();
            // getAnnotations yields a lone @Aop directly, but two or more arrive wrapped in one
            // Aops. For example, a method with two @Aop gives one Aops whose value() has two
            // entries, and the list ends with size 2.
            for (Annotation annotation : annotations) {
                if (annotation instanceof Aop) {
                    aopAnnotations.add((Aop) annotation);
                } else if (annotation instanceof Aops) {
                    Aops myAnns = (Aops) annotation;
                    Collections.addAll(aopAnnotations, myAnns.value());
                }
            }
        }
    }

    /**
     * 方法执行前的拦截
     *
     * @param notation 配置
     * @param context  上下文
     */
    boolean handleBefore(Aop notation, InvokeContext context);

    /**
     * 方法执行后的拦截
     *
     * @param notation 配置
     * @param context  上下文
     */
    void handleAfter(Aop notation, InvokeContext context);

    /**
     * The no-argument super constructor leaves getMessage() null. The text is available only
     * through getUserMessage().
     */
    class SyncMethodException extends RuntimeException implements IBusinessCodeException {
        private final Integer code;
        private final String msg;

        public SyncMethodException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getUserMessage() {
            return msg;
        }
    }
}
