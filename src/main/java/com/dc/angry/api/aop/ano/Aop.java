/*
 * Lets a method carry one or more interceptor declarations that name an IInvokeHandler, either by
 * class through value() or by class name through useString(). Helper turns each declaration into a
 * handler instance and forwards the before and after calls to it. If resolving or running a
 * handler fails, Helper logs the error and the caller's code keeps going.
 */
package com.dc.angry.api.aop.ano;

import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.log.Agl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

@Repeatable(Aops.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Aop {
    //handler 的类名，value 为默认回调时按此类名加载
    String useString() default "";

    //callback
    Class<? extends IInvokeHandler> value() default DefaultInvokeHandler.class;

    //额外内容
    String extra() default "";

    //默认的回调
    class DefaultInvokeHandler implements IInvokeHandler {
        @Override
        public boolean handleBefore(Aop aop, InvokeContext invokeContext) {
            // Helper never reaches this method, because a value() equal to this class makes
            // getHandler load the class named by useString instead. The class therefore only marks
            // that no handler class was given.
            return false;
        }

        @Override
        public void handleAfter(Aop aop, InvokeContext invokeContext) {

        }
    }

    final class Helper {
        /**
         * Keyed by the resolved handler class and filled lazily. One instance is shared by every
         * annotated call that resolves to that class, so any state a handler keeps is shared too.
         */
        static Map<Class<? extends IInvokeHandler>, IInvokeHandler> handlerMap = new HashMap<>();

        //获得handler
        private static synchronized IInvokeHandler getHandler(Aop aop) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
            Class<? extends IInvokeHandler> aClass;
            aClass = aop.value();
            //使用字符串的情况
            if (aop.value() == DefaultInvokeHandler.class) {
                if ("".equals(aop.useString())) {
                    // An empty useString together with a default value() leaves nothing to load.
                    // This exception is caught and logged by handleBefore and handleAfter.
                    throw new RuntimeException("");
                }
                aClass = (Class<? extends IInvokeHandler>) Class.forName(aop.useString());
            }
            IInvokeHandler handler;
            // Because the cache key is the resolved class, naming the same handler by class in one
            // place and by string in another still gives one shared instance.
            if (handlerMap.containsKey(aClass)) {
                handler = handlerMap.get(aClass);
            } else {
                // Needs an accessible no-argument constructor. Instantiation errors propagate to
                // the public wrappers below.
                handler = aClass.newInstance();
                handlerMap.put(aClass, handler);
            }
            return handler;
        }

        //执行
        public static void handleAfter(Aop aop, IInvokeHandler.InvokeContext invokeContext) {
            try {
                getHandler(aop).handleAfter(aop, invokeContext);
            } catch (Exception e) {
                // Any exception is logged at debug level, including one thrown by the handler's
                // own handleAfter, so nothing reaches the caller.
                Agl.d(ExHandleUtils.exMsg(e,4));
            }
        }
        public static boolean handleBefore(Aop aop, IInvokeHandler.InvokeContext invokeContext) {
            try {
                return getHandler(aop).handleBefore(aop, invokeContext);
            } catch (Exception e) {
                Agl.d(ExHandleUtils.exMsg(e,4));
            }
            // Reached only after an exception, so the result equals DefaultInvokeHandler's answer.
            return false;
        }
    }
}
