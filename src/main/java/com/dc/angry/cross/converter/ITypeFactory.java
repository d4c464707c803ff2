/*
 * Builds IType views of reflective Java types so converters can see the raw class, the generic
 * arguments and a Type fit for JSON parsing. The from overloads recurse through type arguments and
 * erase type variables and wildcards to their bounds. The superType overloads instead resolve type
 * variables against a concrete parent type. merge works the other way, assembling a parameterized
 * type from a raw class and component ITypes.
 */
package com.dc.angry.cross.converter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class ITypeFactory {
    
    /**
     * Non-generic wrapper: it has no type arguments, and getOriType returns the class itself.
     */
    public static IType from(Class<?> cls) {
        return new IType() {
            
            final Class rawClass = cls;
            
            @Override
            public IType[] getGenericTypes() {
                return new IType[0];
            }
    
            @Override
            public Type getOriType() {
                return rawClass;
            }
    
            @Override
            public Class<?> getRawType() {
                return rawClass;
            }
    
            @Override
            public boolean isGeneric() {
                return false;
            }
        };
    }
    
    /**
     * Converts every actual argument recursively; for example, List<Map<String, Integer>> gives
     * raw List with one argument, a Map whose own arguments are String and Integer.
     */
    public static IType from(ParameterizedType parameterizedType) {
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        IType[] types = new IType[actualTypeArguments.length];
        for (int i = 0; i < actualTypeArguments.length; i++) {
            Type type = actualTypeArguments[i];
            if (type instanceof Class) {
                types[i] = from((Class) type);
            } else if (type instanceof ParameterizedType) {
                types[i] = from((ParameterizedType) type);
            } else {
                // Type variables, wildcards and generic arrays are erased here through from(Type);
                // for example, List<T> gets Object as its argument.
                types[i] = from(type);
            }
        }
        return new IType() {
            
            final ParameterizedType paramType = parameterizedType;
            final IType[] genericTypes = types;
            
            @Override
            public Type getOriType() {
                return paramType;
            }
    
            @Override
            public IType[] getGenericTypes() {
                return genericTypes;
            }
    
            @Override
            public Class<?> getRawType() {
                return (Class<?>) paramType.getRawType();
            }
    
            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }
    
    /**
     * Like from(ParameterizedType), except that type variables among the arguments are looked up
     * in superType; for example, with class Box<T> and superType Box<String>, a member type
     * List<T> gets String as its argument.
     */
    public static IType from(ParameterizedType parameterizedType, IType superType) {
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        IType[] types = new IType[actualTypeArguments.length];
        for (int i = 0; i < actualTypeArguments.length; i++) {
            Type type = actualTypeArguments[i];
            if (type instanceof Class) {
                types[i] = from((Class) type);
            } else if (type instanceof ParameterizedType) {
                types[i] = from((ParameterizedType) type, superType);
            } else {
                types[i] = from(type, superType);
            }
        }
        return new IType() {
            
            final ParameterizedType paramType = parameterizedType;
            final IType[] genericTypes = types;
            
            @Override
            public Type getOriType() {
                // Returns the type as given, so unresolved variables remain in getOriType and only
                // getGenericTypes carries the substitution.
                return paramType;
            }
    
            @Override
            public IType[] getGenericTypes() {
                return genericTypes;
            }
    
            @Override
            public Class<?> getRawType() {
                return (Class<?>) paramType.getRawType();
            }
    
            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }
    
    /**
     * Erases types that have no class of their own: a type variable becomes Object and a generic
     * array becomes Object[]. A wildcard becomes its single upper bound, so ? extends Number gives
     * Number and a plain ? gives Object.
     */
    public static IType from(Type type) {
        if (type instanceof Class) {
            return from((Class) type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType) type);
        } else if (type instanceof TypeVariable) {
            return from(Object.class);
        } else if (type instanceof GenericArrayType) {
            return from(Object[].class);
        } else if (type instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) type;
            Type[] upperBounds = wildcardType.getUpperBounds();
            if (upperBounds.length == 1) {
                return from(upperBounds[0]);
            } else {
                return from(Object.class);
            }
        }
        // Any other Type implementation is rejected.
        throw new RuntimeException("Impossible type");
    }
    
    /**
     * Class and parameterized types take the normal paths; anything else is matched by name
     * against the type parameters declared on superType's raw class.
     */
    public static IType from(Type type, IType superType) {
        if (type instanceof Class) {
            return from((Class) type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType) type, superType);
        } else {
            IType[] types = superType.getGenericTypes();
            Class<?> superCls = superType.getRawType();
            TypeVariable[] typeVariables = superCls.getTypeParameters();
            for (int i = 0; i < typeVariables.length; i++) {
                TypeVariable typeVariable = typeVariables[i];
                // Relies on superType's generic types being ordered like the class's declared type
                // parameters, so index i picks the matching argument.
                if (i < types.length && typeVariable.getName().equals(type.toString())) {
                    return types[i];
                }
            }
            // A name that superType's class does not declare, or a wildcard or generic array,
            // falls back to erasure.
            return from(type);
        }
    }

    /**
     * Builds a generic IType from its parts; for example, merge(List.class, from(String.class))
     * acts as List<String> when handed to JSON parsing.
     */
    public static IType merge(Class<?> raw, IType ...merge) {
        final ParameterizedType pType = new ParameterizedType() {
            final IType[] mergeTypes = merge;
            final Class rawClass = raw;

            @Override
            public Type[] getActualTypeArguments() {
                // Recomputed from the parts' original types on every call; the type reports no
                // owner type.
                Type[] oriTypes = new Type[mergeTypes.length];
                for (int i = 0; i < mergeTypes.length; i++) {
                    oriTypes[i] = mergeTypes[i].getOriType();
                }
                return oriTypes;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawClass;
            }
        };
        return new IType() {
            final ParameterizedType paramType = pType;
            final Class rawClass = raw;
            final IType[] mergeTypes = merge;

            @Override
            public Class<?> getRawType() {
                return rawClass;
            }

            @Override
            public IType[] getGenericTypes() {
                return mergeTypes;
            }

            @Override
            public Type getOriType() {
                return paramType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }

}
