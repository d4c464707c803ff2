package com.dc.angry.base.global;

/** JUST: created when its module loads; CLOSE: not provided. */
public enum InitialType {
    JUST, CLOSE
}
