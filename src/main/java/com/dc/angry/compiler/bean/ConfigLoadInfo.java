/*
 * One parameter of a provider's onServiceLoad method: the config name from its @ConfigName (empty
 * when absent) and the parameter's declared type, which the generated code reads the config as.
 */
package com.dc.angry.compiler.bean;

import javax.lang.model.type.TypeMirror;

public class ConfigLoadInfo {

    public String configName;
    public TypeMirror typeMirror;

    public ConfigLoadInfo(String configName, TypeMirror typeMirror) {
        this.configName = configName;
        this.typeMirror = typeMirror;
    }
}
