/*
 * Entries of a provider's config template: one Default per @ConfigData parameter, with the
 * children of a "node" entry (null otherwise). Public fields, so fastjson writes them as they are.
 */
package com.dc.angry.compiler.gen;

public class ServiceDefault {

    public static class Default {
        public String key;
        public String name;
        public String type;
        public Default[] children;
        public String desc;

        public Default(String key, String name, String type, Default[] children, String desc) {
            this.key = key;
            this.name = name;
            this.type = type;
            this.children = children;
            this.desc = desc;
        }
    }
}
