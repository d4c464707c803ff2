/*
 * Generates one public IGenManager implementation per module, named GenManager$ plus the module
 * name. seekFood must run first to supply the provider set, the define map and the engine API map.
 * generateCode then builds a method that returns the define map, a method that instantiates every
 * provider class and a static block that registers engine APIs, and writes the file through the
 * shared worker.
 */
package com.dc.angry.compiler.gen;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.compiler.CompilerDirtyWorker;
import com.dc.angry.compiler.bean.ServiceProviderData;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

class ModuleManagerCodeGen implements ICodeGenerator {

    private static final String BASE_GEN_PACKAGENAME = "com.dc.angry.gen";

    /**
     * These default to empty collections, so generating without seekFood yields an empty map, an
     * empty array and an empty static block.
     */
    private Set<ServiceProviderData> allProvidersInModule = new HashSet<>();

    private Map<TypeMirror, String> defineMap = new HashMap<>();

    private Map<TypeElement, EngineApi> engineApis = new HashMap<>();

    private MethodSpec buildGetServiceDefinesMethod() {
        TypeName rt = ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(Type.class), TypeName.get(String.class));
        MethodSpec.Builder builder = MethodSpec.methodBuilder("getServiceDefines")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(rt);
        builder.addStatement("$T<Type,String> map = new $T<>()", Map.class, HashMap.class);
        // One put is emitted per defined type, keyed by its class literal; a mirror for com.x.IFoo
        // with value foo yields map.put(IFoo.class, "foo").
        defineMap.keySet().forEach(mirror ->
                builder.addStatement("map.put($T.class, $S)", TypeName.get(mirror), defineMap.get(mirror)));
        builder.addStatement("return map");
        return builder.build();
    }

    private MethodSpec buildGetServiceProvidersMethod() {
        MethodSpec.Builder builder = MethodSpec.methodBuilder("getServiceProviders")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .returns(IGenProvider[].class);
        // This emits return new IGenProvider[] { followed by one instantiation per provider.
        // endControlFlow with an empty string closes it as } ;, and the trailing comma after the
        // last element is legal in an array initializer.
        builder.beginControlFlow("return new $T", IGenProvider[].class);
        allProvidersInModule.forEach(providerData ->
                builder.addCode("new $T(),\n", CompilerDirtyWorker.getInstance().getServiceProviderClassName(providerData)));
        builder.endControlFlow("");
        return builder.build();
    }

    /**
     * 注册engine mapper
     */
    private CodeBlock buildStaticBlock() {
        CodeBlock.Builder builder = CodeBlock.builder();
        engineApis.entrySet().forEach(entry -> {
            // The map key is the annotated type's simple name without its first character, so IFoo
            // becomes Foo.
            String mapKey = entry.getKey().getSimpleName().toString().substring(1);
            TypeName mapClass = TypeName.get(entry.getKey().asType());
            // Registration sits in the static block, so it runs when the generated manager class
            // is first initialized.
            builder.addStatement("$T.map($S,$T.class)", ExternalApiMapper.class, mapKey, mapClass);
        });
        return builder.build();
    }


    @Override
    public void generateCode() {
        JavaFile javaFile = JavaFile.builder(BASE_GEN_PACKAGENAME,
                TypeSpec.classBuilder("GenManager" + "$" + CompilerDirtyWorker.getInstance().getModuleName())
                        .addSuperinterface(IGenManager.class)
                        .addModifiers(Modifier.PUBLIC)
                        .addMethod(buildGetServiceDefinesMethod())
                        .addMethod(buildGetServiceProvidersMethod())
                        .addStaticBlock(buildStaticBlock())
                        .build()
        ).indent("\t").build();
        CompilerDirtyWorker.getInstance().write2Filer(javaFile);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ICodeGenerator seekFood(Object... foods) {
        // Positions are fixed: the provider set, then the define map, then the engine API map.
        // Passing them in the wrong order fails the cast here.
        allProvidersInModule = (Set<ServiceProviderData>) foods[0];
        defineMap = (Map<TypeMirror, String>) foods[1];
        engineApis = (Map<TypeElement, EngineApi>) foods[2];
        return this;
    }

}
