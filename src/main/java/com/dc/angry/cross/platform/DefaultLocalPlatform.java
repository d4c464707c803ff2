/*
 * Runs a call that arrives as a reference id, a method name and string arguments against a local
 * object. The id resolves to the object and its type, the name to a Method, each string to a typed
 * value through the converter, and the result is returned as a string. An optional intercept
 * helper sees the call context before and after the reflective call. The converter and reference
 * manager must be set before use; the helper may stay null.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.base.apt.ano.ReturnReference;
import com.dc.angry.cross.bean.TypeMetadataManager;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.converter.ITypeFactory;
import com.dc.angry.cross.hook.IInvokeHandler;
import com.dc.angry.cross.hook.IInvokerInterceptHelper;
import com.dc.angry.cross.reference.INativeReferenceManager;

import java.util.Objects;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

public class DefaultLocalPlatform implements ILocalPlatform {
    private IConverter converter;
    private INativeReferenceManager referenceManager;
    private IInvokerInterceptHelper invokerInterceptHelper;

    private String _invoke(IConverter.ToEngineData data, Method method, String[] params) throws Throwable {

        /** 参数转换 **/
        final IType[] types = getMethodITypes(data, method);
        Object[] arguments = new Object[types.length];
        int i = 0;
        // Only as many arguments as both lists allow are converted: with 3 parameter types and 2
        // strings, arguments[2] stays null, and extra strings are ignored.
        while (i < types.length && i <= params.length - 1) {
            try {
                arguments[i] = converter.toValue(types[i], params[i]);
            } catch (Throwable throwable) {
                // The failure is wrapped with the argument index, target data and raw strings, so
                // the bad value can be found.
                throw new IllegalStateException("i = " + i + ", data = " + data + ", method = " + method + ", args = " + Arrays.deepToString(params), throwable);
            }
            i++;
        }

        /** 方法调用 **/
        final IInvokeHandler.InvokeContext context = new IInvokeHandler.InvokeContext(method, data.obj, arguments);

        if (invokerInterceptHelper != null) {
            invokerInterceptHelper.handleInfoBeforeInvoke(context);
        }

        try {
            context.returnValue = method.invoke(context.object, context.params);
        } catch (InvocationTargetException exp) {
            // Only exceptions thrown by the target method are caught here, so the after-hook can
            // see them; other reflection errors leave this method before that hook runs.
            context.exception = exp.getTargetException() != null ? exp.getTargetException() : exp;
        }

        if (invokerInterceptHelper != null) {
            invokerInterceptHelper.handleInfoAfterInvoke(context);
        }

        // Checked after the hook, so a helper that clears the exception lets the call return
        // normally.
        if (context.exception != null) {
            throw context.exception;
        }

        /** 结果返回 **/
        if (method.getReturnType().equals(void.class)) {
            return null;
        }

        // The declared generic return type is paired with the target's type, as the parameter
        // types are in getMethodITypes.
        final IConverter.ToEngineData resultData = new IConverter.ToEngineData(ITypeFactory.from(method.getGenericReturnType(), data.type), context.returnValue);
        final ReturnReference annotation = method.getAnnotation(ReturnReference.class);

        // Without a ReturnReference, or with an empty value, the result keeps its declared type;
        // otherwise the type comes from the annotation and the call's arguments, with pass type
        // AUTO.
        if (annotation == null || "".equals(annotation.value())) {
            return converter.toString(resultData);
        }

        resultData.type = ITypeFactory.from(ReturnReference.Helper.handle(annotation, context.params));
        resultData.passType = IConverter.PassType.AUTO;

        return converter.toString(resultData);
    }

    private IType[] getMethodITypes(IConverter.ToEngineData data, Method method) {
        final Type[] types = method.getGenericParameterTypes();
        final IType[] result = new IType[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = ITypeFactory.from(types[i], data.type);
        }
        return result;
    }

    @Override
    public String invoke(long id, String method, String[] params) throws Throwable {
        // A missing id fails here with a NullPointerException before any method lookup.
        final IConverter.ToEngineData data = Objects.requireNonNull(referenceManager.get(id));
        final Method m = TypeMetadataManager.Instance.getTypeMetadata(data.type.getRawType()).getMethod(method);

        return _invoke(data, m, params);
    }

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    public void setInvokerInterceptHelper(IInvokerInterceptHelper invokerInterceptHelper) {
        this.invokerInterceptHelper = invokerInterceptHelper;
    }

    public void setReferenceManager(INativeReferenceManager referenceManager) {
        this.referenceManager = referenceManager;
    }

    @Override
    public void unref(long id) {
        referenceManager.unRef(id);
    }
}
