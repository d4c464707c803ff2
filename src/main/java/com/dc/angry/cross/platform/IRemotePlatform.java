/*
 * The engine side as Java sees it: calls a method of a remote object, releases remote refs and
 * keeps the set of remote refs alive.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.cross.reference.IRemoteReferenceManager;

public interface IRemotePlatform {

    void invoke(long ref, String action, String[] params);

    void unref(long ref);

    void clearAll();

    IRemoteReferenceManager getReferenceManager();
}
