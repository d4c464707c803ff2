/*
 * Sets up the bridge between Cocos JavaScript and Java once, adds converters for exceptions and
 * maps, and exposes static entry points that script code calls with integer references and JSON
 * text. bind must run first: it creates the singleton with its Cocos2RemotePlatform and
 * CrossFacade, and every later call reaches them through getInstance. invoke and deference forward
 * to the facade's local platform, while bind and destroy clear the remote platform's tracked
 * state.
 */
package com.dc.angry.cross.cocos2;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.cross.CrossFacade;
import com.dc.angry.cross.converter.IType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Cocos2 与 java 层跨语言调用适配器
 */
public class Cocos2CrossAdapter {

    /**
     * 单例
     */
    private static Cocos2CrossAdapter sCocosAdapter;

    /**
     * 跨语言调用外观
     */
    private CrossFacade mCrossFacade;
    private Cocos2RemotePlatform mRemotePlatform;

    /**
     * 私有化构造方法，支持单例
     */
    private Cocos2CrossAdapter() {

    }

    /**
     * 绑定入口对象
     *
     * @param entryType      入口类型
     * @param entryInstance  入口对象
     */
    public static void bind(Type entryType, Object entryInstance) {
        // Only the first bind builds the facade and registers converters; later calls keep the
        // original entry object and only clear the environment.
        if (sCocosAdapter == null || sCocosAdapter.mCrossFacade == null) {
            Cocos2CrossAdapter instance = sCocosAdapter != null ? sCocosAdapter : Cocos2CrossAdapter.getInstance();
            instance.mRemotePlatform = new Cocos2RemotePlatform();
            instance.mCrossFacade = new CrossFacade(instance.mRemotePlatform, entryType, entryInstance);
            //原始类型转字符串
            instance.mCrossFacade.getAddCustomToStringConverter().call(new Tuple2<>(item -> {
                return item instanceof Class && Throwable.class.isAssignableFrom(((Class<?>) item));
            }, item -> DcEx.dump (((Throwable) item))));
            instance.mCrossFacade.getAddCustomToStringConverter().call(new Tuple2<>(item -> {
                // Map types are wrapped in Cocos2MapWrapper before fastjson serializes them, so
                // the script side receives the wrapper's JSON form.
                return item instanceof Class && Map.class.isAssignableFrom(((Class<?>) item));
            }, item -> JSON.toJSONString(new Cocos2MapWrapper(item))));

            //字符串转原始类型
            instance.mCrossFacade.getAddCustomToObjectConverters().call(new Tuple2<>(aClass -> Map.class.isAssignableFrom(aClass), (t, s) ->
                    ((Cocos2MapWrapper) JSON.parseObject(s, new ParameterizedType() {
                        @Override
                        public Type[] getActualTypeArguments() {
                            return new Type[]{t.getOriType()};
                        }

                        @Override
                        public Type getOwnerType() {
                            return null;
                        }

                        @Override
                        public Type getRawType() {
                            return Cocos2MapWrapper.class;
                        }
                    })).data));
        }
        // Runs on every bind, so rebinding drops whatever the remote platform was tracking.
        Cocos2CrossAdapter.cleanEnvironment();
    }

    /**
     * 销毁
     */
    public static void destroy() {
        Cocos2CrossAdapter.cleanEnvironment();
    }

    /**
     * 清理环境
     */
    private static void cleanEnvironment() {
        Cocos2CrossAdapter.sCocosAdapter.mRemotePlatform.clearAll();
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    private static Cocos2CrossAdapter getInstance() {
        // The first call creates the adapter without a facade; a later call that finds the adapter
        // but no facade throws, so use before bind fails.
        if (Cocos2CrossAdapter.sCocosAdapter == null) {
            synchronized (Cocos2RemotePlatform.class) {
                Cocos2CrossAdapter.sCocosAdapter = new Cocos2CrossAdapter();
            }
        } else if (Cocos2CrossAdapter.sCocosAdapter.mCrossFacade == null) {
            throw new RuntimeException("please bind router entry before you do any thing!!!");
        }
        return Cocos2CrossAdapter.sCocosAdapter;
    }

    /**
     * RemoteAction 调用，cocos 专用，Object类型都返回字符串
     *
     * @param ref    引用
     * @param method 方法
     * @param args   参数
     * @return 调用结果
     */
    public static String invoke(int ref, String method, String args) {
        try {
            // args must be a JSON array of strings, one per parameter. The reply is always a
            // two-element JSON array, result then null on success, null then the dumped error on
            // any throwable, including a missing bind, so the script side checks which slot is
            // set.
            String[] parameters = JSON.parseArray(args, String.class).toArray(new String[0]);
            return JSON.toJSONString(new String[]{
                    getInstance().mCrossFacade.getLocalPlatform().invoke(ref, method, parameters),
                    null
            });
        } catch (Throwable e) {
            return JSON.toJSONString(new String[]{
                    null,
                    DcEx.dump(e)});
        }
    }

    public static void deference(int ref) {
        // Unlike invoke, failures here are not caught and reach the caller.
        getInstance().mCrossFacade.getLocalPlatform().unref(ref);
    }
}
