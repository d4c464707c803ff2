/*
 * Exposes package-level settings and state: config and project ids, engine language, log
 * environment, screen orientation, and GDPR, protocol and initialized flags. It also lets callers
 * add tasks to the initialization chain and swap the app key for a retail id. PackageExFactory
 * builds PackageEx errors, with each constant fixing the code and main message.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface IPackageInnerService {

    /**
     * Sentinel for getScreenOrientation. Compare against it before treating a result as an
     * orientation.
     */
    int GET_SCREEN_ORIENTATION_FAILED = -404;

    String getConfigId();

    String getEngineLanguage();

    String getLogEnv();

    String getPackageName();

    String getProjectId();

    int getScreenOrientation();

    boolean isEventPayloadHeader();

    Boolean isGDPREnabled();



    boolean isInitialized();

    boolean isShowProtocolOversea();

    void setPayload(String payload);

    void addInitializeChain(ITask<Void> event);

    void updateAppKeyWithRetailId(String oldDefaultAppKey, String newRetailId);

    Map<String, Object> getEventPayload();

    class PackageEx extends DcEx {

        /**
         * Private, so within this file only PackageExFactory creates instances.
         */
        private PackageEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }

    enum PackageExFactory implements IExFactory<PackageEx> {
        PACKAGE_INIT_FAILED(905001, "网关连接失败或者新sdk对旧sdk进行数据迁移时，发生异常"),
        PACKAGE_INIT_PROTOCOL_DENIED(905002, "初始化时，用户不接受第三方的协议，或者第三方初始化异常了");
        private final int code;
        private final String message;

        PackageExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public PackageEx create() {
            return create(null);
        }

        @Override
        public PackageEx create(Throwable cause) {
            // Carries the cause's sub message forward: a DcEx cause gives its plugin message, any
            // other throwable its getMessage(), and null gives null. The subCode stays null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public PackageEx create(Throwable cause, Integer subCode, String subMessage) {
            return new PackageEx(this.message, this.code, cause, subCode, subMessage);
        }
    }

}
