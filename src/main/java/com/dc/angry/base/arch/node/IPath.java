package com.dc.angry.base.arch.node;

/** A group path split into segments, read with a cursor. */
public interface IPath {
    IPath concat(String segment);

    boolean hasNext();

    String next();

    IPath leftOfCursor();

    boolean lte(IPath target);

    IPath myClone();

    void reset();

    String[] toArray();
}
