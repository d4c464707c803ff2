/*
 * Generates, for each service-provider class gathered in a module, a public class implementing
 * IGenProvider whose single init method returns ServiceProviderMetadata entries. seekFood must run
 * first and supply the provider set as its first argument. generateCode then walks that set,
 * builds the init method through buildInitMethod, takes the class and package names from
 * CompilerDirtyWorker and writes the source through its filer. Each emitted init creates one
 * InstanceProvider over the provider's no-arg constructor and one findings list, and every
 * metadata entry of that class refers to both.
 */
package com.dc.angry.compiler.gen;

import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;
import com.dc.angry.compiler.CompilerDirtyWorker;
import com.dc.angry.compiler.bean.ServiceProviderData;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import static com.squareup.javapoet.TypeName.get;

class ServiceProviderCodeGen implements ICodeGenerator {

    /**
     * Assigned only by seekFood, so it must be called before generateCode.
     */
    private Set<ServiceProviderData> allProvidersInModule;
    private final ConfigTemplateHandler configTemplateHandler = new ConfigTemplateHandler();

    @Override
    public void generateCode() {
        // Each provider yields its own class and source file; an empty set writes nothing.
        allProvidersInModule.forEach(info -> {
            final TypeName typeName = get(info.typeElement.asType());
            final MethodSpec initMethod = buildInitMethod(info, typeName);
            final TypeSpec type = TypeSpec.classBuilder(
                            CompilerDirtyWorker.getInstance().getServiceProviderClassName(info))
                    .addSuperinterface(IGenProvider.class)
                    .addModifiers(Modifier.PUBLIC)
                    .addMethod(initMethod)
                    .build();
            final JavaFile file = JavaFile.builder(
                    CompilerDirtyWorker.getInstance().getBasePackageName(info.typeElement), type).build();
            CompilerDirtyWorker.getInstance().write2Filer(file);
        });
    }

    private MethodSpec buildInitMethod(ServiceProviderData info, final TypeName typeName) {
        final MethodSpec.Builder builder = MethodSpec.methodBuilder("init")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(ServiceProviderMetadata[].class);
        // The emitted ip uses a constructor reference, so the provider type needs an accessible
        // no-arg constructor; every array element below reads its getter from this same ip.
        builder.addStatement("$T<$T> ip = new $T<>($T::new)", InstanceProvider.class,
                typeName, InstanceProvider.class, typeName);
        builder.addStatement("$T<$T> findings = new $T<>()", List.class,
                ServiceFindingMetadata.class, ArrayList.class);
        // Each tuple pairs a field element (item1) with its annotation (item2, read for extra());
        // the emitted lambda casts the instance and assigns the value to the field by its simple
        // name.
        info.serviceFindings.forEach(tuple -> {
            final TypeElement finding = CompilerDirtyWorker.getInstance()
                    .getExtracted(tuple.getItem1());
            // A field whose type cannot be extracted is skipped, and no finding is emitted for it.
            if (finding == null) {
                return;
            }
            final TypeName findingTypeName = get(finding.asType());
            //服务定义注解，用于解析Path
            final ServiceDefine find = finding.getAnnotation(ServiceDefine.class);
            // If the field's type has no @ServiceDefine, the path is an empty string.
            final String findingPath = find == null ? "" : find.path();

            final String extra = tuple.getItem2().extra();
            builder.addStatement("findings.add($T.$L($S, $T.class, $S," +
                            "instance-> value ->(($T)instance).$L = value))",
                    ServiceFindingMetadata.class, "create", findingPath, findingTypeName, extra,
                    typeName, tuple.getItem1().getSimpleName());
        });
        final CodeBlock onLoadCodeBlock;
        // Item1 tells whether the class has an onload method and item2 holds its parameter
        // descriptors; with none it is called without arguments, otherwise only the first
        // parameter is filled, so configName "db" of type X emits cfgMgr.read("db", X.class).
        if (info.onLoadFuncInfo.getItem1()) {
            if (info.onLoadFuncInfo.getItem2().length == 0) {
                onLoadCodeBlock = CodeBlock.of(
                        "(obj,cfgMgr)->((" + "$T)obj)." + CompilerDirtyWorker.onLoadFuncName() + "()", typeName);
            } else {
                onLoadCodeBlock = CodeBlock.of(
                        "(obj,cfgMgr)->((" + "$T)obj)." + CompilerDirtyWorker.onLoadFuncName() +
                                "(cfgMgr.read($S, $T.class))", typeName,
                        info.onLoadFuncInfo.getItem2()[0].configName,
                        get(info.onLoadFuncInfo.getItem2()[0].typeMirror));
            }
        } else {
            // A no-op lambda with placeholder parameter names keeps the same two-argument shape.
            onLoadCodeBlock = CodeBlock.of("(_0,_1)->{}");
        }
        final CodeBlock onStartAction;
        if (info.onStart) {
            onStartAction = CodeBlock.of("obj->((" + "$T)obj)." + CompilerDirtyWorker.onStartFuncName() + "()", typeName);
        } else {
            onStartAction = CodeBlock.of("_0->{}");
        }
        final CodeBlock onUnloadAction;
        if (info.onUnload) {
            onUnloadAction = CodeBlock.of("obj->((" + "$T)obj)." + CompilerDirtyWorker.onUnloadFuncName() + "()", typeName);
        } else {
            onUnloadAction = CodeBlock.of("_0->{}");
        }
        // Emits return new ServiceProviderMetadata[] { ... }, where each element is an anonymous
        // subclass whose instance initializer block assigns its fields.
        builder.beginControlFlow("return new $T[]", ServiceProviderMetadata.class);
        for (ServiceProvider provider : info.serviceProviders) {
            // value() names a class, so its type mirror is taken through getTypeValue rather than
            // read directly.
            final TypeMirror typeValue = CompilerDirtyWorker.getTypeValue(provider::value);
            final TypeName serviceTypeName = get(typeValue);
            // Providers whose type cannot be resolved are left out of the array.
            if (typeValue == null) {
                continue;
            }
            //服务定义
            final ServiceDefine defineAnno = CompilerDirtyWorker.getInstance()
                    .mirrorAsElement(typeValue).getAnnotation(ServiceDefine.class);
            final String defPath = defineAnno == null ? "" : defineAnno.path();
            builder.beginControlFlow("new $T()", ServiceProviderMetadata.class);
            final String supplier;
            // Singleton maps to ip::getSingleTon; every other provider type maps to
            // ip::getEveryTime.
            if (provider.providerType() == ServiceProvider.ProviderType.Singleton) {
                supplier = "getSingleTon";
            } else {
                supplier = "getEveryTime";
            }
            final CodeBlock initCodeBlock = CodeBlock.builder()
                    .add("{\n")
                    .addStatement("\tpath = $S", defPath)
                    .addStatement("\tserviceType = $T.class", serviceTypeName)
                    .addStatement("\textra = $S", provider.extra())
                    .addStatement("\tserviceGetter = ip::$L", supplier)
                    .addStatement("\tinitialType = $T.$L", InitialType.class,
                            provider.initialType())
                    .addStatement("\tserviceFindings = findings")
                    .addStatement("\tonLoadAction = $L", onLoadCodeBlock)
                    .addStatement("\tonStartAction = $L", onStartAction)
                    .addStatement("\tonUnloadAction = $L", onUnloadAction)
                    .add("}\n")
                    .build();
            builder.addCode(initCodeBlock);
            builder.endControlFlow();
            // A trailing comma after every element is legal in a Java array initializer, so the
            // last element needs no special case.
            builder.addCode(",\n");
        }
        // Closes the initializer brace and appends a semicolon, which ends the return statement.
        builder.endControlFlow("");
        return builder.build();
    }

    @Override
    public ICodeGenerator seekFood(Object... objects) {
        // Only objects[0] is used, and it must be a Set of ServiceProviderData; any further
        // arguments are ignored.
        if(objects.length==0){
            throw new RuntimeException(getClass().getSimpleName() + " Can't generate code without info");
        }
        allProvidersInModule = (Set<ServiceProviderData>) objects[0];
        return this;
    }
}
