/*
 * Static factories that return a new generator on each call, so no state carries between passes;
 * the API mapper and config template generators also receive the build root directory.
 */
package com.dc.angry.compiler.gen;

@SuppressWarnings("unused")
public class CodeAgent {

    //代码生成器
    public static ICodeGenerator mgrCodeGen() {
        return new ModuleManagerCodeGen();
    }

    public static ICodeGenerator providerCodeGen() {
        return new ServiceProviderCodeGen();
    }

    public static ICodeGenerator configTemplateGen(String rootDir) {
        return new ServiceProviderCodeGen2(rootDir);
    }

    public static ICodeGenerator apiMapperCodeGen(String rootDir) {
        return new ApiMapperCodeGenerator(rootDir);
    }

}
