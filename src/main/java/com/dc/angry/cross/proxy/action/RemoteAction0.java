/*
 * Forwards Action0.call to the remote function.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteAction0 extends BaseRemoteProxy implements Action0 {

    @Override
    public void call() {
        // No arguments are passed, so unlike the other arities it reads no generic types from
        // currentType.
        invoke("call");
    }
}
