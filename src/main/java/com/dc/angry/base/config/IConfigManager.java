/*
 * Lists config modules and each module's external services, and reads a key as a class.
 */
package com.dc.angry.base.config;

import java.util.List;
import java.util.Set;

public interface IConfigManager {
    Set<String> getConfigModuleNames();

    List<String> getModuleExternalServices(String module);

    <T> T read(String key, Class<T> cls);
}
