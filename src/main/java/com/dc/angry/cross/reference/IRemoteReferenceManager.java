/*
 * Ids of engine objects that Java still holds.
 */
package com.dc.angry.cross.reference;

public interface IRemoteReferenceManager {

    void clean();

    boolean contains(long objectRef);

    void ref(long objectRef);

    void unRef(long objectRef);
}
