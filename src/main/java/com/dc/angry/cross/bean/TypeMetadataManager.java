/*
 * Keeps one process-wide cache of TypeMetadata per class, building it on the first request and
 * returning the stored instance afterwards.
 */
package com.dc.angry.cross.bean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TypeMetadataManager {

    public static TypeMetadataManager Instance = new TypeMetadataManager();

    private Map<Class<?>, TypeMetadata> typeCache = new HashMap<>();

    private TypeMetadataManager() {
    }

    public TypeMetadata getTypeMetadata(Type type) {
        // Parameterized types are reduced to their raw class, so List<String> and List<Integer>
        // share the metadata of List; any other Type kind yields null.
        if (!(type instanceof Class)) {
            if (!(type instanceof ParameterizedType)) return null;
            type = ((ParameterizedType) type).getRawType();
        }
        Class fType = ((Class) type);
        if (typeCache.containsKey(fType)) {
            return typeCache.get(fType);
        }
        TypeMetadata metadata = new TypeMetadata((Class<?>) fType);
        typeCache.put((Class<?>) fType, metadata);
        return metadata;
    }
}
