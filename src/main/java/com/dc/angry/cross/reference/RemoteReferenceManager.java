/*
 * Tracks which remote reference ids are held, as a plain set: ref adds, unRef removes, contains
 * queries and clean drops all. Repeated ref calls collapse into one entry, so a single unRef
 * releases it.
 */
package com.dc.angry.cross.reference;

import java.util.HashSet;
import java.util.Set;

public class RemoteReferenceManager implements IRemoteReferenceManager {

    private final Set<Long> remoteReferenceSet = new HashSet<>();

    @Override
    public void clean() {
        remoteReferenceSet.clear();
    }

    @Override
    public boolean contains(long objectRef) {
        return remoteReferenceSet.contains(objectRef);
    }

    @Override
    public void ref(long objectRef) {
        remoteReferenceSet.add(objectRef);
    }

    @Override
    public void unRef(long objectRef) {
        remoteReferenceSet.remove(objectRef);
    }

}
