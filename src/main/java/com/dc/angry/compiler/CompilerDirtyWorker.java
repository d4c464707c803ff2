/*
 * Keeps the processor's shared state in one static instance and runs a build in two phases:
 * annotated elements are collected into three collectors, then the collected data is handed to
 * four code generators. create must run before getInstance, which throws otherwise.
 * chain2RetrieveInfo may run in many rounds, while chain2GenerateCode runs once and then drops the
 * instance. Generators call back into the same instance for package names, type conversion, the
 * module name and file writing.
 */
package com.dc.angry.compiler;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.compiler.bean.ServiceProviderData;
import com.dc.angry.compiler.gen.CodeAgent;
import com.dc.angry.compiler.info.IAnoInfoCollector;
import com.dc.angry.compiler.info.InfoAgent;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.Filer;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.StandardLocation;

@SuppressWarnings("unused")
public class CompilerDirtyWorker {

    /**
     * Set by create and cleared by release; while it is null, getInstance throws.
     */
    private static CompilerDirtyWorker worker;
    private Elements elementUtil;
    private Types typeUtil;
    private Filer filer;
    private String moduleName;

    private String buildDir;

    /**
     * Item1 holds provider data, item2 maps ServiceDefine types to strings, and item3 maps
     * EngineApi elements to their annotation; retrieval fills them and generation reads them.
     */
    private Tuple3<IAnoInfoCollector<Set<ServiceProviderData>>, IAnoInfoCollector<Map<TypeMirror, String>>, IAnoInfoCollector<Map<TypeElement, EngineApi>>>
            infoCollect = new Tuple3<>(
            InfoAgent.serviceProviderInfo(), InfoAgent.serviceDefineInfo(), InfoAgent.engineInfo()
    );

    /**
     * 私有化构造，并做基础工具的初始化
     */
    private CompilerDirtyWorker(ProcessingEnvironment processingEnvironment) {
        elementUtil = processingEnvironment.getElementUtils();
        typeUtil = processingEnvironment.getTypeUtils();
        filer = processingEnvironment.getFiler();
        // Read from the processor option name, passed as -Aname=...; it becomes the suffix of the
        // generated manager class name.
        moduleName = processingEnvironment.getOptions().get("name");//moduleName

        // A resource handle named t is created at the class output root only to learn that
        // location's absolute path; any failure here, including a missing parent during the walk,
        // aborts initialisation.
        try {
            // walk five directories up from the class output location
            buildDir = Paths.get(filer.createResource(StandardLocation.CLASS_OUTPUT, "", "t", null).toUri())
                    .getParent()
                    .getParent()
                    .getParent()
                    .getParent()
                    .getParent()
                    .toUri().getPath();
        } catch (Exception e) {
            throw new IllegalStateException("获取rootDir失败");
        }
    }


    private boolean checkEquals(TypeElement target, Class source) {
//        getQualifiedName取得的是包名.类名
        return target.getQualifiedName().toString().equals(source.getCanonicalName());
    }

    static void create(ProcessingEnvironment processingEnvironment) {
        worker = new CompilerDirtyWorker(processingEnvironment);
    }

    public static CompilerDirtyWorker getInstance() {
        if (worker == null)
            throw new RuntimeException("where is the worker?");
        return worker;
    }

    /**
     * 用于获取注解类型数据
     *
     * @param supplier 相关代码的调用过程
     * @return 返回具体的类型
     */
    public static TypeMirror getTypeValue(Action0 supplier) {
        // Reading a Class-valued annotation member at compile time normally throws
        // MirroredTypeException; the caller wraps that read in the action so the exception's
        // TypeMirror can be returned, and null is returned if the read does not throw.
        try {
            supplier.call();
            return null;
        } catch (MirroredTypeException mte) {
            return mte.getTypeMirror();
        }
    }

    /**
     * 造方法名
     */
    public static String onLoadFuncName() {
        return "onServiceLoad";
    }

    public static String onStartFuncName() {
        return "onServiceStart";
    }

    public static String onUnloadFuncName() {
        return "onServiceUnload";
    }

    /**
     * 仅做释放用
     */
    private static void release() {
        worker = null;
    }

    /**
     * 生成代码
     */
    void chain2GenerateCode() {
        // Generators run in a fixed order: provider classes, module manager, API mapper, then
        // config template. The manager generator calls getInstance while generating, so release
        // must come after all of them.
        CodeAgent.providerCodeGen().seekFood(infoCollect.getItem1().takeInfo()).generateCode();
        CodeAgent.mgrCodeGen().seekFood(infoCollect.getItem1().takeInfo(), infoCollect.getItem2().takeInfo(), infoCollect.getItem3().takeInfo()).generateCode();
        CodeAgent.apiMapperCodeGen(buildDir).seekFood(infoCollect.getItem3().takeInfo()).generateCode();
        CodeAgent.configTemplateGen(buildDir).seekFood(infoCollect.getItem1().takeInfo()).generateCode();
        release();
    }

    /**
     * 此处负责注解数据的获取
     */
    void chain2RetrieveInfo(Set<? extends TypeElement> typeElements, RoundEnvironment roundEnvironment) {
        // Each annotation type in the round is matched against the four known ones, and its
        // elements are routed to the matching collector. ServiceProvider and ServiceProviders
        // share item1, and an unmatched annotation is ignored.
        typeElements.forEach(typeElement -> {
            Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(typeElement);
            if (checkEquals(typeElement, ServiceProvider.class) || checkEquals(typeElement, ServiceProviders.class)) {//所有的服务提供者
                infoCollect.getItem1().accept(typeElement, elements);
            }
            if (checkEquals(typeElement, ServiceDefine.class)) //所有服务定义
                infoCollect.getItem2().accept(typeElement, elements);

            if (checkEquals(typeElement, EngineApi.class)) //所有的服务引擎类
                infoCollect.getItem3().accept(typeElement, elements);
        });
    }

    public String getBasePackageName(TypeElement typeElement) {
        return elementUtil.getPackageOf(typeElement).toString();
    }

    /**
     * Returns the declared type of a field or parameter; primitives have no element, so they and
     * other non-type elements give null.
     */
    public TypeElement getExtracted(VariableElement e) {
        TypeMirror typeMirror = e.asType();
        Element element = typeUtil.asElement(typeMirror);
        if (element instanceof TypeElement) {
            return (TypeElement) element;
        }
        return null;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ClassName getServiceProviderClassName(ServiceProviderData providerData) {
        // For a type whose toString is a.b.Outer, the dots become dollars to give a$b$Outer, and
        // the result is the class Provider$a$b$Outer in the element's own package.
        String name = providerData.typeElement.toString();
        String[] res = name.split("[.]");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < res.length - 1; i++) {//最后一个肯定是类名
            sb.append(res[i]);
            sb.append("$");
        }
        sb.append(res[res.length - 1]);
        name = sb.toString();
        return ClassName.get(getBasePackageName(providerData.typeElement), "Provider" + "$" + name);
    }

    public TypeElement mirrorAsElement(TypeMirror typeMirror) {
        // Unlike getExtracted, this casts without checking, so the mirror must denote a declared
        // type.
        return (TypeElement) typeUtil.asElement(typeMirror);
    }

    public void print(Object... msg) throws IOException {
    }

    public void write2Filer(JavaFile javaFile) {
        // Write failures, such as creating the same file twice, are printed and swallowed, so the
        // remaining generators still run.
        try {
            javaFile.writeTo(filer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
