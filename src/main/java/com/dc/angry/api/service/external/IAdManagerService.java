/*
 * Declares per-ad-id operations for an ad manager: creating, loading with a show time, showing,
 * destroying and querying status, plus regulation flags and event forwarding. Loads resolve to an
 * AdLoadResult holding a flag, a code and a message; shows resolve to AngryVoid. Failures are
 * described by AdExFactory constants, each producing an AdEx with a fixed 903xxx code.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface IAdManagerService {

    String create(String adId);

    String createWithType(String adId, String subAdId);

    boolean getStatus(String adId);

    ITask<AdLoadResult> load(String adId, int showTime);

    ITask<AngryVoid> show(String adId);

    void setRegulationsStatus(boolean isCOPPA, boolean isGDPR, boolean isCCPA);

    void destroy(String adId);

    void setEvent(String key, Map<String, Object> params);


    /**
     * Plain mutable result whose constructor copies its three arguments straight into the public
     * fields.
     */
    public class AdLoadResult {
        public boolean flag;
        public int code;
        public String msg;

        public AdLoadResult(boolean _flag, int _code, String _msg) {
            this.flag = _flag;
            this.code = _code;
            this.msg = _msg;
        }
    }

    enum AdType {
        REWARD,
        INTERSTITIAL,
        INTERSTITIAL_IMAGE,
        INTERSTITIAL_VIDEO
    }

    enum AdEvent {
        ENTER_SCREEN,       //进入界面
        ENTER_SCENE,        //进入场景
        PROCEED_TO_WATCH,   //继续观看
        CANCEL_WATCH,       //取消观看
        SET_CUSTOM_INFO     //设置自定义信息
    }


    /**
     * Declaration order differs from code order: AD_USER_CANCEL_WATCH (903005) comes before
     * AD_PLAYBACK_FAILED (903004), so values() and ordinal() do not follow the numeric codes.
     */
    public enum AdExFactory implements IExFactory<AdEx> {
        /**
         * 客户端调用接口时，传参存在问题
         **/
        AD_PARAM_ERROR(903001, "客户端调用接口时，传参存在问题"),

        /**
         * 调用广告展示接口时，广告还未准备完成
         **/
        AD_NOT_READY(903002, "调用广告展示接口时，广告还未准备完成"),
        /**
         * 用户未满足获取奖励的需求
         **/
        AD_NOT_PERMIT_REWARD(903003, "用户未满足获取奖励的需求"),

        /**
         * 用户取消观看广告
         **/
        AD_USER_CANCEL_WATCH(903005, "用户取消观看广告"),

        /**
         * 广告播放失败
         **/
        AD_PLAYBACK_FAILED(903004, "广告播放失败了"),

        /**
         * 播放广告，第三方广告内部异常
         **/
        AD_THIRD_AD_SHOW_ERROR(903006, "播放广告，第三方广告内部异常"),


        /**
         * 广告播放超时
         **/
        AD_SHOW_TIMEOUT(903007, "广告播放超时"),
        /**
         * SDK发生了未知异常
         **/
        AD_UNKNOWN(903999, "SDK发生了未知异常"),


        /**
         * The lone semicolon ends the constant list after the trailing comma, leaving room to
         * append constants.
         */
        ;

        private final int code;
        private final String message;

        AdExFactory(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public AdEx create() {
            return create(null);
        }


        @Override
        public AdEx create(Throwable cause) {
            // Unlike the account factory, a cause-only create derives the sub message from the
            // cause through DcEx.extractSubMessage and leaves subCode null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public AdEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AdEx(message, code, cause, subCode, subMessage);
        }
    }

    class AdEx extends DcEx {

        /**
         * Private, so only code within IAdManagerService, namely AdExFactory, constructs AdEx
         * instances.
         */
        private AdEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }
}
