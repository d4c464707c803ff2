/*
 * Builds and wires the Java side of a cross-language bridge: the constructor creates a converter,
 * a native reference manager holding the given entry type and object, a proxy factory and a local
 * platform, then links them through callbacks. The converter turns remote references into typed
 * proxies through the factory, registers native objects with the reference manager, and reports
 * remote references to the remote platform's reference manager. Callers then reach native code
 * through getLocalPlatform and extend conversion through the two registration functions, which
 * reach a converter that exists only inside this instance.
 */
package com.dc.angry.cross;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.action.Action4;
import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.proxy.IPushListener;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.proxy.IWebViewListener;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.converter.DefaultConverter;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.hook.IInvokerInterceptHelper;
import com.dc.angry.cross.platform.DefaultLocalPlatform;
import com.dc.angry.cross.platform.ILocalPlatform;
import com.dc.angry.cross.platform.IRemotePlatform;
import com.dc.angry.cross.proxy.BaseRemoteProxy;
import com.dc.angry.cross.proxy.DefaultProxyFactory;
import com.dc.angry.cross.proxy.action.RemoteAction0;
import com.dc.angry.cross.proxy.action.RemoteAction1;
import com.dc.angry.cross.proxy.action.RemoteAction2;
import com.dc.angry.cross.proxy.action.RemoteAction3;
import com.dc.angry.cross.proxy.action.RemoteAction4;
import com.dc.angry.cross.proxy.action.RemoteAction5;
import com.dc.angry.cross.proxy.other.RemotePushListener;
import com.dc.angry.cross.proxy.other.RemoteUserStateListener;
import com.dc.angry.cross.proxy.other.RemoteWebViewListener;
import com.dc.angry.cross.proxy.task.RemoteAwait;
import com.dc.angry.cross.proxy.task.RemoteTask;
import com.dc.angry.cross.reference.NativeReferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 跨语言调用外观
 */

public class CrossFacade {

    /**
     * 获取本地平台对象
     *
     * @return 本地平台对象
     */
    public ILocalPlatform getLocalPlatform() {
        return localPlatform;
    }

    /**
     * 本地平台对象
     */
    private final ILocalPlatform localPlatform;

    /**
     * 添加自定义对象转字符串方法
     */
    private final Func1<Action0, Tuple2<Func1<Boolean, java.lang.reflect.Type>, Func1<String, Object>>> addCustomToStringConverter;

    /**
     * 添加对象转自定义转方法
     */
    private final Func1<Action0, Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>>> addCustomToObjectConverters;

    /**
     * 获取添加自定义对象转字符串方法
     *
     * @return 添加自定义对象转字符串方法
     */
    public Func1<Action0, Tuple2<Func1<Boolean, java.lang.reflect.Type>, Func1<String, Object>>> getAddCustomToStringConverter() {
        return addCustomToStringConverter;
    }

    /**
     * Returns the converter's addCustomToObjectConverter as a function: given a pair of a class
     * predicate and a parser that builds an object from the target IType and a string, it
     * registers that parser and hands back the converter's Action0 result.
     */
    public Func1<Action0, Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>>> getAddCustomToObjectConverters(){
        return addCustomToObjectConverters;
    }


    /**
     * The constructor always stores a DefaultLocalPlatform, so both checks pass and the helper is
     * handed to it; any other platform would be skipped without error.
     */
    public void setInvokerInterceptHelper(IInvokerInterceptHelper helper){
        if(this.localPlatform!=null){
            if(this.localPlatform instanceof DefaultLocalPlatform){
                ((DefaultLocalPlatform) this.localPlatform).setInvokerInterceptHelper(helper);
            }
        }
    }

    public CrossFacade(IRemotePlatform remotePlatform, java.lang.reflect.Type nativeEntryType, Object nativeEntryObject) {
        DefaultConverter converter = new DefaultConverter();
        NativeReferenceManager referenceManager = new NativeReferenceManager(nativeEntryType, nativeEntryObject);

        DefaultProxyFactory proxyFactory = new DefaultProxyFactory();
        DefaultLocalPlatform defaultLocalPlatform = new DefaultLocalPlatform();
        defaultLocalPlatform.setConverter(converter);
        defaultLocalPlatform.setReferenceManager(referenceManager);

        // Proxy requests from the converter are forwarded to the proxy factory, whose creators are
        // only added by registerDefaultProxyTypes a few steps later, so conversion of remote
        // references must not happen before the constructor finishes.
        converter.setProxyFactory((remoteRef, proxyType, castTo) -> proxyFactory.get(proxyType, remoteRef).call(castTo));
        // Both items of the pair go straight to ref, so the manager built on the entry type and
        // object owns every native reference the converter hands out.
        converter.setNativeRefFunc(tuple2 -> referenceManager.ref(tuple2.getItem1(), tuple2.getItem2()));
        // Remote references seen by the converter are recorded in the remote platform's own
        // reference manager, the same one the remote platform consults when releasing a reference.
        converter.setRemoteRefAction(remoteRef -> remotePlatform.getReferenceManager().ref(remoteRef));

        // Registers one proxy creator per built-in callback type, each keyed by the interface it
        // stands in for.
        registerDefaultProxyTypes(remotePlatform, converter, proxyFactory::register);

        this.localPlatform = defaultLocalPlatform;
        // Method references expose the converter's registration methods without giving callers the
        // converter itself.
        this.addCustomToStringConverter = converter::addCustomToStringConverter;
        this.addCustomToObjectConverters = converter::addCustomToObjectConverter;
    }

    /**
     * 内置默认元类型
     */
    private void registerDefaultProxyTypes(IRemotePlatform remotePlatform, IConverter converter, Action2<java.lang.reflect.Type, Func2<Object, IType, Long>> proxyCreator) {

        // Pairs each interface that remote code can stand behind with the constructor of its
        // remote proxy class; supporting another callback interface means adding a pair here.
        List<Tuple2<java.lang.reflect.Type, Func0<BaseRemoteProxy>>> list = new ArrayList<>();
        list.add(new Tuple2<>(Action0.class, RemoteAction0::new));
        list.add(new Tuple2<>(Action1.class, RemoteAction1::new));
        list.add(new Tuple2<>(Action2.class, RemoteAction2::new));
        list.add(new Tuple2<>(Action3.class, RemoteAction3::new));
        list.add(new Tuple2<>(Action4.class, RemoteAction4::new));
        list.add(new Tuple2<>(Action5.class, RemoteAction5::new));
        list.add(new Tuple2<>(IAwait.class, RemoteAwait::new));
        list.add(new Tuple2<>(ITask.class, RemoteTask::new));
        list.add(new Tuple2<>(IPushListener.class, RemotePushListener::new));
        list.add(new Tuple2<>(IUserStateListener.class, RemoteUserStateListener::new));
        list.add(new Tuple2<>(IWebViewListener.class, RemoteWebViewListener::new));
        for (Tuple2<java.lang.reflect.Type, Func0<BaseRemoteProxy>> item : list) {
            // Each creator builds a fresh proxy per call and sets its remote reference, converter,
            // requested type and remote platform before returning it, so no proxy leaves half
            // configured; the lambda captures this iteration's item, so every type keeps its own
            // constructor.
            proxyCreator.call(item.getItem1(), (proxyType, remoteRef) -> {
                BaseRemoteProxy proxy = item.getItem2().call();
                proxy.__ref = remoteRef;
                proxy.setConverter(converter);
                proxy.setCurrentType(proxyType);
                proxy.setRemotePlatform(remotePlatform);
                return proxy;
            });
        }

    }

}
