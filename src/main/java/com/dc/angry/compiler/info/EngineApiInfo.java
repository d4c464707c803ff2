/*
 * Collects the EngineApi annotation instance of each annotated type into a map, which takeInfo
 * returns as is. Repeated accept calls add to that same map and overwrite entries for a type seen
 * again.
 */
package com.dc.angry.compiler.info;

import com.dc.angry.base.apt.ano.EngineApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

class EngineApiInfo implements IAnoInfoCollector<Map<TypeElement, EngineApi>> {

    private Map<TypeElement, EngineApi> engineApis;

    public EngineApiInfo() {
        engineApis = new HashMap<>();
    }

    @Override
    public Map<TypeElement, EngineApi> takeInfo() {
        return engineApis;
    }

    @Override
    public void accept(TypeElement typeElement, Set<? extends Element> elements) {
        elements.forEach(ele -> {
            // Every element is cast to TypeElement, so the annotation must sit only on types.
            TypeElement te = (TypeElement) ele;
            EngineApi engineApi = te.getAnnotation(EngineApi.class);
            engineApis.put(te, engineApi);
        });
    }
}
