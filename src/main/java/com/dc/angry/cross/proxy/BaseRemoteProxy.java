package com.dc.angry.cross.proxy;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.platform.IRemotePlatform;

public abstract class BaseRemoteProxy {

    public long __ref = -1;
    public String __platform;

    protected IType currentType;
    private IRemotePlatform remotePlatform;
    private IConverter converter;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs during garbage collection, so the remote side is asked to release __ref once this
        // proxy is unreachable.
        this.remotePlatform.unref(__ref);
    }

    protected void invoke(String funcName, IConverter.ToEngineData... params) {
        final String[] p = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            p[i] = this.converter.toString(params[i]);
        }
        remotePlatform.invoke(__ref, funcName, p);
    }

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    public void setCurrentType(IType currentType) {
        this.currentType = currentType;
    }

    public void setRemotePlatform(IRemotePlatform remotePlatform) {
        this.remotePlatform = remotePlatform;
    }
}
