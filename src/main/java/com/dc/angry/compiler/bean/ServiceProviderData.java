/*
 * What the processor gathers for one @ServiceProvider class: the class itself, its active provider
 * annotations, its @FindService fields (own and inherited) and which lifecycle methods it has.
 * onLoadFuncInfo pairs "has onServiceLoad" with that method's parameters.
 */
package com.dc.angry.compiler.bean;

import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;

public class ServiceProviderData {

    public TypeElement typeElement;

    public ServiceProvider[] serviceProviders;

    public List<Tuple2<VariableElement, FindService>> serviceFindings = new ArrayList<>();

    public Tuple2<Boolean, ConfigLoadInfo[]> onLoadFuncInfo;

    public boolean onStart;

    public boolean onUnload;
}
