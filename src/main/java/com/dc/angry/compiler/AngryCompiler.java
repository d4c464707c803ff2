/*
 * Annotation processor entry point that hands all work to one shared worker: init builds the
 * worker from the processing environment, each round that carries annotations passes its elements
 * to the worker for collection, and the final round makes the worker generate code from everything
 * gathered across rounds.
 */
package com.dc.angry.compiler;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

@SuppressWarnings("unused")
public class AngryCompiler extends AbstractProcessor {

    @Override
    public Set<String> getSupportedAnnotationTypes() {
//        getSupportedAnnotationTypes中返回的是注解处理器需要处理的annotation，
//        我们返回需要处理的annotation集合即可
        Set<String> types = new HashSet<>();
        types.add(ServiceProvider.class.getCanonicalName());
        types.add(ServiceProviders.class.getCanonicalName());
        types.add(ServiceDefine.class.getCanonicalName());
        types.add(EngineApi.class.getCanonicalName());
        return types;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares Java 8 as the highest source level this processor claims to support.
        return SourceVersion.RELEASE_8;
    }

    @Override
    public synchronized void init(ProcessingEnvironment processingEnvironment) {
        super.init(processingEnvironment);
        CompilerDirtyWorker.create(processingEnvironment);
    }

    @Override
    public boolean process(Set<? extends TypeElement> typeElements, RoundEnvironment roundEnvironment) {
        //解析收集注解数据
        if (typeElements.size() != 0)
            CompilerDirtyWorker.getInstance().chain2RetrieveInfo(typeElements, roundEnvironment);
        //解析完毕后生成代码
        if (roundEnvironment.processingOver())
            CompilerDirtyWorker.getInstance().chain2GenerateCode();
        // Returning true claims these annotations, so no later processor is asked to handle them.
        return true;
    }
}
