/*
 * Plain public fields, filled by a generated provider and read by the dispatcher. They say which
 * group path, type and extra the service sits under, how to get it, and which hooks run on load,
 * start and unload.
 */
package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;

import java.util.List;

/** What a generated provider tells the dispatcher about one service it provides. */
public class ServiceProviderMetadata {
    public String path;
    public Class<?> serviceType;
    public String extra;
    public Func0<?> serviceGetter;
    public InitialType initialType;
    public List<ServiceFindingMetadata> serviceFindings;
    /**
     * Gets the service object and the config manager, whose read() turns a key into a given class.
     */
    public Action2<Object, IConfigManager> onLoadAction;
    public Action1<Object> onStartAction;
    public Action1<Object> onUnloadAction;
}
