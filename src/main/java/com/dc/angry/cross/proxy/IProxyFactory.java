/*
 * Builds Java proxies for remote refs by the base type they stand behind.
 */
package com.dc.angry.cross.proxy;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.cross.converter.IType;

import java.lang.reflect.Type;

public interface IProxyFactory {

    Func1<Object, IType> get(Type base, long id);

    Action0 register(Type base, Func2<Object, IType, Long> creator);
}
