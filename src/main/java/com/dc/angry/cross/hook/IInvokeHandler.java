/*
 * Carries the state of one reflective call past invoke handlers: the target object, its arguments,
 * and the return value or exception that a handler may read or replace.
 */
package com.dc.angry.cross.hook;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public interface IInvokeHandler {

    final class Val {
        public final Method method;

        Val(Method method) {
            this.method = method;
        }
    }

    final class InvokeContext {
        /**
         * Static, so every context shares it and each Method gets a single Val that later calls
         * reuse.
         */
        private final static Map<Method, Val> cache = new HashMap<>();

        public Throwable exception;
        public Object returnValue;

        public final Map<Type, Object> extraMap = new HashMap<>();
        public final Val val;
        public final Object object;
        public final Object[] params;

        public InvokeContext(Method method, Object object, Object[] params) {
            final Val val = cache.get(method);
            if (val != null) {
                this.val = val;
            } else {
                this.val = new Val(method);
                cache.put(method, this.val);
            }

            this.object = object;
            // A null argument array becomes an empty one, so handlers can read params.length
            // without a null check.
            this.params = params == null ? new Object[0] : params;
        }
    }

}
