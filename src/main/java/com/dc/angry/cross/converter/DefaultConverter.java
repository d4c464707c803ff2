/*
 * Converts Java values to engine strings and back, choosing a strategy from the declared type.
 * toString and toValue each try the registered custom converters first, in order, and the first
 * match wins. They then try the preset table for booleans, numbers, big numbers, chars, List and
 * Map. After that, interfaces are treated as references and everything else as a JSON bean. A
 * reference leaves as a JSON object holding only the __ref id from nativeRefFunc and comes back as
 * an object built by proxyFactory, so both setters must be called before any interface or
 * REFERENCE value passes through.
 */
package com.dc.angry.cross.converter;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.func.Func3;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.cross.bean.NativeRefObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultConverter implements IConverter {

    /**
     * Builds the Java object for an incoming interface ref; it is called with the ref id, the raw
     * class and the full IType.
     */
    private Func3<Object, Long, Type, IType> proxyFactory;
    /**
     * Optional hook told of every ref id that arrives in toValue, before the proxy object is
     * built; it is skipped when null.
     */
    private Action1<Long> remoteRefFunc;
    /**
     * Registers a native object together with its IType and returns the numeric id written into
     * __ref; it is required for REFERENCE values and for interface types.
     */
    private Func1<Long, Tuple2<IType, Object>> nativeRefFunc;

    /**
     * Keyed by exact declared class, so a declared ArrayList does not hit the List entry and falls
     * through to the later branches.
     */
    private final Map<Type, Func1<String, Object>> presetToStringConverters = new HashMap<>();
    private final Map<Type, Func2<Object, IType, String>> presetToObjectConverter = new HashMap<>();

    /**
     * Checked in insertion order before the presets; each pair is a predicate and the converter to
     * use when that predicate returns true.
     */
    private final List<Tuple2<Func1<Boolean, Type>, Func1<String, Object>>> customToStringConverters = new ArrayList<>();
    /**
     * Same as the list above but for decoding; here the predicate receives the declared raw class
     * instead of a runtime class.
     */
    private final List<Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>>> customToObjectConverters = new ArrayList<>();


    /**
     * Uses the raw type of a parameterized type; any other kind of Type counts as not an
     * interface.
     */
    private boolean isInterface(Type type) {
        if (type instanceof Class) {
            return ((Class) type).isInterface();
        } else if (type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            return ((Class) rawType).isInterface();
        } else {
            return false;
        }
    }

    public DefaultConverter() {
        Func1<String, Object> toStringFromStringFunc = String::valueOf;
        // chars are passed as their numeric code
        Func1<String, Object> toStringFromIntegerFunc = (it) -> it instanceof Character
                ? String.valueOf((int) (Character) it)
                : String.valueOf((int) it);

        presetToStringConverters.put(Boolean.class, toStringFromStringFunc);
        presetToStringConverters.put(boolean.class, toStringFromStringFunc);
        presetToStringConverters.put(Byte.class, String::valueOf);
        presetToStringConverters.put(byte.class, String::valueOf);
        presetToStringConverters.put(Short.class, String::valueOf);
        presetToStringConverters.put(short.class, String::valueOf);
        presetToStringConverters.put(Integer.class, String::valueOf);
        presetToStringConverters.put(int.class, String::valueOf);
        presetToStringConverters.put(Long.class, String::valueOf);
        presetToStringConverters.put(long.class, String::valueOf);
        presetToStringConverters.put(Float.class, String::valueOf);
        presetToStringConverters.put(float.class, String::valueOf);
        presetToStringConverters.put(Double.class, String::valueOf);
        presetToStringConverters.put(double.class, String::valueOf);
        presetToStringConverters.put(BigInteger.class, String::valueOf);
        presetToStringConverters.put(BigDecimal.class, String::valueOf);
        // Example: the char 'A' is sent as "65".
        presetToStringConverters.put(Character.class, toStringFromIntegerFunc);
        presetToStringConverters.put(char.class, toStringFromIntegerFunc);
        // Lists and maps go out as plain JSON text; their element types are recovered from the
        // IType when decoding.
        presetToStringConverters.put(List.class, (it) -> JSON.toJSONString(it));
        presetToStringConverters.put(Map.class, (it) -> JSON.toJSONString(it));

        // Only a case-insensitive "true" yields true; any other text, including "1", gives false.
        Func2<Object, IType, String> boolToObjFunc = (a, it) -> it.equalsIgnoreCase("true");
        Func2<Object, IType, String> charToObjFunc = (a, it) -> {
            char ret;
            // Example: "65" decodes to 'A', while text that is not an int, such as "x" or null,
            // gives the character '0' instead of throwing.
            try { ret = (char) Integer.parseInt(it); } catch (Exception e) { ret = '0'; }
            return ret;
        };

        presetToObjectConverter.put(Boolean.class, boolToObjFunc);
        presetToObjectConverter.put(boolean.class, boolToObjFunc);
        // Numeric decoding lets NumberFormatException from valueOf reach the caller; for example,
        // "1.5" sent for an int throws.
        presetToObjectConverter.put(Byte.class, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(byte.class, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(Short.class, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(short.class, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(Integer.class, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(int.class, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(Long.class, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(long.class, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(Float.class, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(float.class, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(Double.class, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(double.class, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(BigInteger.class, makeString2Number(BigInteger::new));
        presetToObjectConverter.put(BigDecimal.class, makeString2Number(BigDecimal::new));
        // getOriType carries the full generic type, so JSON for a List<Integer> is parsed into
        // Integer elements.
        presetToObjectConverter.put(List.class, (a, it) -> JSON.parseObject(it, a.getOriType()));
        presetToObjectConverter.put(Map.class, (a, it) -> JSON.parseObject(it, a.getOriType()));
        presetToObjectConverter.put(Character.class, charToObjFunc);
        presetToObjectConverter.put(char.class, charToObjFunc);
    }

    /**
     * Adapts a one-argument parser to the converter shape by ignoring the IType argument.
     */
    private static <T extends Number> Func2<Object, IType, String> makeString2Number(Func1<T, String> converter) {
        return (a, it) -> converter.call(it);
    }

    /**
     * Appends a decoding rule and returns an action that removes that same tuple again, undoing
     * the registration.
     */
    public Action0 addCustomToObjectConverter(Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>> converter) {
        customToObjectConverters.add(converter);
        return () -> customToObjectConverters.remove(converter);
    }

    /**
     * Appends an encoding rule; the returned action removes that same tuple.
     */
    public Action0 addCustomToStringConverter(Tuple2<Func1<Boolean, Type>, Func1<String, Object>> converter) {
        customToStringConverters.add(converter);
        return () -> customToStringConverters.remove(converter);
    }


    public void setNativeRefFunc(Func1<Long, Tuple2<IType, Object>> nativeRefFunc) {
        this.nativeRefFunc = nativeRefFunc;
    }

    public void setProxyFactory(Func3<Object, Long, Type, IType> factory) {
        this.proxyFactory = factory;
    }

    public void setRemoteRefAction(Action1<Long> action) {
        this.remoteRefFunc = action;
    }

    @Override
    public String toString(ToEngineData data) {
        // A null object yields null whatever the pass type, so no converter or ref callback ever
        // receives null.
        if (data.obj == null) {
            return null;
        }
        switch (data.passType) {
            // BEAN forces plain JSON serialization, even for interface types.
            case BEAN:
                return JSON.toJSONString(data.obj);
            case REFERENCE:
            {
                // REFERENCE hands the object to nativeRefFunc and sends only {"__ref": id},
                // whatever the object's type.
                Long ref = nativeRefFunc.call(new Tuple2<>(data.type, data.obj));
                NativeRefObject refObject = new NativeRefObject();
                refObject.__ref = ref;
                return JSON.toJSONString(refObject);
            }
            default:
            {
                for (Tuple2<Func1<Boolean, Type>, Func1<String, Object>> customToStringConverter : customToStringConverters) {
                    // Custom rules test the runtime class, while the presets below use the
                    // declared type, so a subclass value can match a custom rule that its declared
                    // type would not.
                    if (customToStringConverter.getItem1().call(data.obj.getClass())) {
                        return customToStringConverter.getItem2().call(data.obj);
                    }
                }

                Func1<String, Object> presetConverter = presetToStringConverters.get(data.type.getRawType()); {
                    if (presetConverter != null) {
                        return presetConverter.call(data.obj);
                    }
                }

                // AUTO values whose declared type is an interface are passed by reference, exactly
                // as REFERENCE does.
                if (isInterface(data.type.getRawType())) {
                    Long ref = nativeRefFunc.call(new Tuple2<>(data.type, data.obj));
                    NativeRefObject refObject = new NativeRefObject();
                    refObject.__ref = ref;
                    return JSON.toJSONString(refObject);
                } else { // general object
                    return JSON.toJSONString(data.obj);
                }
            }
        }
    }

    @Override
    public Object toValue(IType type, String json) {
        for (Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>> customToObjectConverter : customToObjectConverters) {
            // The first custom rule that accepts the declared raw class does the decoding.
            if (customToObjectConverter.getItem1().call(type.getRawType())) {
                return customToObjectConverter.getItem2().call(type, json);
            }
        }
        Class<?> rawType = type.getRawType();
        if (presetToObjectConverter.containsKey(rawType)) {
            return presetToObjectConverter.get(rawType).call(type, json);
        } else if (rawType.isInterface()) {
            // Interface values are expected as the {"__ref": id} JSON produced by the other side;
            // the ref is reported to remoteRefFunc before proxyFactory wraps it.
            NativeRefObject refObject = JSON.parseObject(json, NativeRefObject.class);
            if (remoteRefFunc != null) {
                remoteRefFunc.call(refObject.__ref);
            }
            return proxyFactory.call(refObject.__ref, rawType, type);
        } else { // general object
            // Other classes are parsed as JSON beans using the full generic type.
            return JSON.parseObject(json, type.getOriType());
        }
    }

}
