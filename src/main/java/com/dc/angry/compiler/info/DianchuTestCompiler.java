package com.dc.angry.compiler.info;

import com.dc.angry.base.apt.ano.DianchuTest;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

/**
 * The compiler calls init once and then process once per round, so the fields below are null until
 * init has run.
 */
public class DianchuTestCompiler extends AbstractProcessor  {

    /**
     * These compiler services are cached from processingEnv in init so the other methods can use
     * them directly.
     */
    private Messager mMessager;
    private Filer mFiler;
    private Elements mElementUtils;
    private Types mTypesUtils;

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Only DianchuTest is claimed, by its canonical name, so process receives that annotation
        // type in the round where it appears.
        LinkedHashSet<String> types = new LinkedHashSet<>();
        types.add(DianchuTest.class.getCanonicalName());
        return types;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Java 8 is the highest source level this processor declares.
        return SourceVersion.RELEASE_8;
    }

    @Override
    public synchronized void init(ProcessingEnvironment processingEnvironment) {
        // super.init must run first because it stores the environment in processingEnv, which the
        // following lines read.
        super.init(processingEnvironment);
        mElementUtils = processingEnv.getElementUtils();
        mTypesUtils = processingEnv.getTypeUtils();
        mMessager = processingEnv.getMessager();
        mFiler = processingEnv.getFiler();
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        mMessager.printMessage(Diagnostic.Kind.NOTE,"ancely start process");
        // Later rounds call process with an empty set, and returning false there does no work and
        // claims nothing.
        if (set == null || set.isEmpty()) {
            return false;
        }
        // One annotated element can ask for several generated groups, one per entry of its names
        // array.
        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(DianchuTest.class);
        if (elements == null || elements.isEmpty()) {
            return false;
        }
        Filer mFiler = processingEnv.getFiler();
        mMessager.printMessage(Diagnostic.Kind.NOTE,"ancely start process elements。size" + elements.size());
        // Exceptions are caught per element. A failure stops the remaining names of that element,
        // is reported as an ERROR diagnostic (which fails compilation), and the loop moves on to
        // the next element. One example is a FilerException when a file name was already created
        // in this compilation.
        for(Element element : elements) {
            try {
                DianchuTest dianchuTest = element.getAnnotation(DianchuTest.class);
                // names, tips, pageId and models are read as parallel arrays at the same index, so
                // the other three need at least as many entries as names.
                String[] classNames = dianchuTest.names();
                String packageName = dianchuTest.packageName();
                String[] tips = dianchuTest.tips();
                String[] contentViewIds = dianchuTest.contentView();
                // When contentView is empty, every entry defaults to "0". A non-empty contentView
                // must have one entry per name.
                if(contentViewIds == null || contentViewIds.length == 0) {
                    contentViewIds = new String[classNames.length];
                    for(int i = 0; i < classNames.length; i++) {
                        contentViewIds[i] = "0";
                    }
                }
                mMessager.printMessage(Diagnostic.Kind.NOTE,"ancely start process elements packageName: " + packageName);
                int index = 0;
                for(String className : classNames) {
                    String imp;
                    String contentViewId = contentViewIds[index];
                    // Example: the entry "login" becomes the expression R.layout.dc_dialog_login,
                    // while "0" stays the literal 0.
                    if("0".equals(contentViewId)) {
                        contentViewId = "0";
                    }else {
                        contentViewId = "R.layout.dc_dialog_" + contentViewId;
                    }
                    // imp holds the R import only when a layout reference is emitted, so dialogs
                    // that return 0 do not depend on R.
                    if("0".equals(contentViewId)) {
                        imp = "";
                    }else {
                        imp = "import com.dc.angry.plugin_lp_dianchu.R;\n";
                    }
                    // Example: the name "Login" gives PlusLogin, IPlusLogin, PlusLoginBean,
                    // PlusLoginModel, PlusLoginPresenter and PlusLoginDialog, placed in
                    // packageName plus .interfaces, .bean, .model, .presenter or .dialog.
                    String baseClassName = "Plus" + className;
                    String interfaceClassName = "I" + baseClassName;
                    String interfacePackage = packageName + ".interfaces";
                    mMessager.printMessage(Diagnostic.Kind.NOTE,"ancely start process elements interfaceClassName: " + interfaceClassName);
                    mMessager.printMessage(Diagnostic.Kind.NOTE,"ancely start process elements interfacePackage: " + interfacePackage);
                    // createSourceFile takes the fully qualified name, which must match the
                    // package clause written into the file. The Filer refuses to create the same
                    // name twice in one compilation.
                    Writer writer = mFiler.createSourceFile(packageName +".interfaces." + interfaceClassName).openWriter();
                    writer.write("package " + packageName +".interfaces;\n\n");
                    writer.write("public interface " + interfaceClassName + " {\n");
                    writer.write("}");
                    // Closing the writer completes the generated file before the next one is
                    // opened.
                    writer.close();

                    String beanClassName = baseClassName + "Bean";
                    String beanPackage = packageName + ".bean";
                    writer = mFiler.createSourceFile(packageName +".bean." + beanClassName).openWriter();
                    writer.write("package " + packageName +".bean;\n\n");
                    writer.write("public class " + beanClassName + " {\n");
                    writer.write("}");
                    writer.close();

                    // The model extends BaseModel parameterised by the bean and implements the
                    // interface. Its constructor passes a BaseContract.Presenter for that bean up
                    // to super.
                    String modelClassName = baseClassName + "Model";
                    String modelPackage = packageName + ".model";
                    writer = mFiler.createSourceFile(packageName +".model." + modelClassName).openWriter();
                    writer.write("package " + packageName +".model;\n\n");
                    writer.write("import com.dc.angry.plugin_lp_dianchu.base.BaseContract;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.base.BaseModel;\n");
                    writer.write("import " + packageName +".bean." + beanClassName + ";\n");
                    writer.write("import " + packageName +".interfaces." + interfaceClassName + ";\n\n");
                    writer.write("public class " + modelClassName + " extends BaseModel<" + beanClassName);
                    writer.write("> implements " + interfaceClassName + " {\n");
                    writer.write("    public " + modelClassName + "(BaseContract.Presenter<" + beanClassName+ "> contract) {\n"
                            + "        super(contract);\n    }\n");
                    writer.write("}");
                    writer.close();

                    // The presenter names dialog, model and bean as its BasePresenter type
                    // arguments. The dialog it imports is written later in this same iteration,
                    // which works because all files generated in a round are compiled together.
                    String presenterClassName = baseClassName + "Presenter";
                    String presenterPackage = packageName + ".presenter";
                    writer = mFiler.createSourceFile(packageName +"."+"presenter" + "." + presenterClassName).openWriter();
                    writer.write("package " + presenterPackage + ";\n\n");
                    writer.write("import com.dc.angry.plugin_lp_dianchu.base.BaseContract;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;\n");
                    writer.write("import " + interfacePackage + "." + interfaceClassName +";\n");
                    writer.write("import " + beanPackage + "." + beanClassName +";\n");
                    String dialogPackage = packageName + ".dialog";
                    String dialog = baseClassName + "Dialog";
                    writer.write("import " + dialogPackage + "." + dialog +";\n");
                    writer.write("import " + modelPackage + "." + modelClassName +";\n\n");
                    writer.write("public class " + presenterClassName + " extends BasePresenter<" + dialog + ", " + modelClassName +", " + beanClassName + "> implements "
                            + interfaceClassName + "{\n");
                    // getContract returns a new anonymous Presenter that forwards results and
                    // errors to the view's contract. It does nothing while getView() is null.
                    writer.write("    @Override\n" +
                            "    public BaseContract.Presenter<" + beanClassName + "> getContract() {\n" +
                            "        return new BaseContract.Presenter<" + beanClassName + ">() {\n\n" +
                            "            @Override\n" +
                            "            public void requestData(ResponseBean<" + beanClassName + "> responseBean) {\n" +
                            "                if (getView() != null) {\n" +
                            "                    getView().getContract().handlerResult(responseBean);\n" +
                            "                }\n" +
                            "            }\n\n" +
                            "            @Override\n" +
                            "            public void accessError(ResponseErrBean errBean) {\n" +
                            "                if (getView() != null) {\n" +
                            "                    getView().getContract().handlerError(errBean);\n" +
                            "                }\n" +
                            "            }\n" +
                            "        };\n" +
                            "    }\n\n");
                    // registerModel reuses the field m when it is set, and otherwise builds the
                    // model around a contract from getContract.
                    writer.write("    @Override\n    protected " + modelClassName + " registerModel() {\n" +
                            "        return m == null ? new " + modelClassName + "(getContract()): m;\n    }\n" +
                            "}");
                    writer.close();

                    writer = mFiler.createSourceFile(dialogPackage + "." + dialog).openWriter();
                    // tips, pageId and models are indexed by the same counter as names.
                    String tip = tips[index];
                    String pageId = dianchuTest.pageId()[index];
                    String windowModel = dianchuTest.models()[index];

                    StringBuffer bf = new StringBuffer();
                    // The tip is copied verbatim into a block comment at the top of the dialog
                    // file.
                    bf.append("package ").append(dialogPackage).append(";\n/*\n *  @描述：    ").append(tip).append("\n */\n\n")
                            .append(imp);
                    bf.append("import com.dc.angry.plugin_lp_dianchu.base.BaseDialog;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.base.BaseView;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;\n" +
                            "import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorConstant;\n");
                    bf.append("import ").append(beanPackage).append(".").append(beanClassName).append(";\n");
                    bf.append("import ").append(interfacePackage).append(".").append(interfaceClassName).append(";\n");
                    bf.append("import ").append(presenterPackage).append(".").append(presenterClassName).append(";\n\n");
                    bf.append("public class ").append(dialog).append(" extends BaseView<").append(presenterClassName).append(", ").append(beanClassName).append("> {\n");
                    bf.append("    @Override\n" +
                            "    protected void initEvent() {\n" +
                            "    }\n\n" +
                            "    @Override\n" +
                            "    protected void initData() {\n\n" +
                            "    }\n\n" +
                            "    @Override\n" +
                            "    protected void initView() {\n\n" +
                            "    }\n\n");
                    // contentViewId is inserted as code, giving either return 0 or return
                    // R.layout.dc_dialog_ followed by the entry.
                    bf.append("    @Override\n" +
                            "    public int getContentView() {\n" +
                            "        return " + contentViewId +";\n" +
                            "    }\n\n");
                    bf.append("    @Override\n" +
                            "    public void accessSuccess(ResponseBean<").append(beanClassName).append("> responseBean) {\n\n" +
                            "    }\n\n");
                    bf.append("    @Override\n" +
                            "    public ").append(presenterClassName).append(" getPresenter() {\n" +
                            "        return p == null ? new ").append(presenterClassName).append("() : p;\n"
                            + "    }\n\n");
                    // The pageId and models entries are inserted as field names on
                    // BehaviorConstant and BaseDialog, so each must name a constant there or the
                    // generated dialog will not compile.
                    bf.append("    @Override\n" +
                            "    public String getPageId() {\n" +
                            "        return BehaviorConstant.").append(pageId).append(";\n" +
                            "    }\n\n");
                    bf.append("    @Override\n" +
                            "    public int windowsModel() {\n" +
                            "        return BaseDialog.").append(windowModel).append(";\n" +
                            "    }\n");
                    bf.append("}");

                    writer.write(bf.toString());
                    writer.close();
                    // index advances once per name, which keeps every parallel array aligned with
                    // classNames.
                    index += 1;
                }
            }catch (Exception e) {
                mMessager.printMessage(Diagnostic.Kind.ERROR,"ancely start process elements errorMsg: " + e.getMessage());
            }
        }
        // Returning true claims DianchuTest for this round, even when an element failed above.
        return true;
    }

    /**
     * This method builds the interface, bean and model with JavaPoet rather than as strings. Names
     * here have no Plus prefix: for example, "Login" gives ILogin, LoginBean and LoginModel.
     */
    public void test(RoundEnvironment roundEnvironment) {
        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(DianchuTest.class);
        for (Element element : elements) {
            TypeElement classElement = (TypeElement) element.getEnclosingElement();
            TypeMirror elementType = element.asType();
            DianchuTest dianchuTest = element.getAnnotation(DianchuTest.class);
            String[] classNames = dianchuTest.names();
            String packageName = dianchuTest.packageName();
            String[] notices = dianchuTest.tips();
            for (String className : classNames) {
                String interfaceClassName = "I" + className;
                String beanClassName = className + "Bean";
                String modelClassName = className + "Model";
                TypeSpec classTypeSpec = TypeSpec.interfaceBuilder(interfaceClassName)
                        .build();
                TypeSpec beanTypeSpec = TypeSpec.classBuilder(beanClassName)
                        .build();
                // These lookups resolve types by canonical name. The interface and bean generated
                // below are referenced by name instead, since they may not be known yet.
                TypeElement baseModelElement = mElementUtils.getTypeElement("com.dc.angry.plugin_lp_dianchu.base.BaseModel");
                TypeElement presenterElement = mElementUtils.getTypeElement("com.dc.angry.plugin_lp_dianchu.base.BaseContract$Presenter");

                MethodSpec constructor = MethodSpec.constructorBuilder()
                        .addModifiers(Modifier.PUBLIC)
                        .addParameter(ParameterizedTypeName.get(ClassName.get(presenterElement),
                                ClassName.get(packageName + ".bean", beanClassName)), "contract")
                        .addStatement("super(contract)")
                        .build();
                // The superclass is BaseModel<Bean>, and the constructor parameter is
                // BaseContract.Presenter<Bean>.
                ParameterizedTypeName baseModel = ParameterizedTypeName.get(ClassName.get(baseModelElement),
                        ClassName.get(packageName + ".bean", beanClassName));
                TypeSpec modelTypeSpec = TypeSpec.classBuilder(modelClassName)
                        .superclass(baseModel)
                        .addSuperinterface(ClassName.get(packageName + ".interfaces", interfaceClassName))
                        .addMethod(constructor)
                        .build();
                // 文件生成
                try {
                    // Any exception from writing these three files is reported as an ERROR
                    // diagnostic.
                    JavaFile.builder(packageName + ".interfaces", classTypeSpec)
                            .build().writeTo(mFiler);
                    JavaFile.builder(packageName + ".bean", beanTypeSpec)
                            .build().writeTo(mFiler);
                    JavaFile.builder(packageName + ".model", modelTypeSpec)
                            .build().writeTo(mFiler);
                } catch (Exception e) {
                    mMessager.printMessage(Diagnostic.Kind.ERROR, "ancely test errorMsg: " + e.getMessage());
                }
            }
        }
    }
}
