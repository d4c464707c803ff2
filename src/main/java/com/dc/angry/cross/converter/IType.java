/*
 * Describes a Java type by its raw class, generic arguments and reflective Type.
 */
package com.dc.angry.cross.converter;

import java.lang.reflect.Type;

public interface IType {

    IType[] getGenericTypes();

    Type getOriType();

    Class<?> getRawType();

    boolean isGeneric();

}
