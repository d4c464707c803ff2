/*
 * A code or template generator: seekFood hands it the collected data (and returns it for
 * chaining), generateCode writes its output.
 */
package com.dc.angry.compiler.gen;

public interface ICodeGenerator {

    void generateCode();

    ICodeGenerator seekFood(Object... foods);
}
