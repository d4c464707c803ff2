/*
 * The Java side as the engine sees it: calls a method of a referenced object and releases refs.
 */
package com.dc.angry.cross.platform;

public interface ILocalPlatform {

    String invoke(long id, String method, String[] params) throws Throwable;

    void unref(long id);
}
