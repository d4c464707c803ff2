/*
 * Collects data from the elements carrying one annotation, round after round; takeInfo hands
 * back what was gathered so far.
 */
package com.dc.angry.compiler.info;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

public interface IAnoInfoCollector<T> {

    void accept(TypeElement typeElement, Set<? extends Element> elements);

    T takeInfo();
}
