/*
 * For each type annotated with ServiceDefine, records its path string keyed by the type's
 * TypeMirror. takeInfo returns that same map, so repeated accept calls accumulate into it.
 */
package com.dc.angry.compiler.info;

import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.arch.node.Path;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

class ServiceDefineInfo implements IAnoInfoCollector<Map<TypeMirror, String>> {

    private Map<TypeMirror, String> defineMap;

    public ServiceDefineInfo() {
        this.defineMap = new HashMap<>();
    }

    @Override
    public void accept(TypeElement typeElement, Set<? extends Element> elements) {
        elements.forEach(ele -> {
            TypeElement te = (TypeElement) ele;
            ServiceDefine serviceDefine = te.getAnnotation(ServiceDefine.class);
            // The stored value is the toString of a Path built from the annotation's path, not the
            // raw annotation string.
            String defPath = new Path(serviceDefine.path()).toString();
            defineMap.put(te.asType(), defPath);
        });
    }

    @Override
    public Map<TypeMirror, String> takeInfo() {
        return defineMap;
    }
}
