/*
 * Maps a base type to a function that builds a proxy from an IType and a reference id; get binds
 * the id, and register adds or replaces a mapping and returns an action that removes it.
 */
package com.dc.angry.cross.proxy;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.cross.converter.IType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DefaultProxyFactory implements IProxyFactory {

    private Map<Type, Func2<Object, IType, Long>> proxyTypeMap = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public Func1<Object, IType> get(Type base, long id) {
        if(proxyTypeMap.containsKey(base)) {
            // The map is read again each time the returned function runs, so it uses whatever is
            // registered for base at that moment.
            return (type) -> {
                return proxyTypeMap.get(base).call(type, id);
            };
        }
        throw new IllegalArgumentException(base.toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Action0 register(Type base, Func2<Object, IType, Long> proxy) {

        proxyTypeMap.put(base, proxy);

        return () -> {
            Func2<Object, IType, Long> p = proxyTypeMap.remove(base);
        };

    }

}
