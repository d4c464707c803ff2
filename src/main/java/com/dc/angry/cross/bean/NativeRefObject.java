/*
 * The JSON form of a native reference handed to the engine: {"__ref": id}.
 */
package com.dc.angry.cross.bean;

public class NativeRefObject {
    public long __ref;
}
