/*
 * Declares the device-push contract. It fetches the device token, registers a label map and a role
 * with a service, reads notification status as an integer, and unregisters; the two status
 * constants give 1 for open and 2 for closed. Errors surface as DevicePushException, created only
 * through the nested enum factory, each constant fixing one code and message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface IDevicePushService {

    int STATUE_NOTIFICATION_IS_OPEN = 1;    // 打开推送
    int STATUE_NOTIFICATION_IS_CLOSE = 2;   // 关闭推送

    void unregister();
    ITask<String> getDeviceToken();
    ITask<Void> registerLabelToService(Map<String, Object> label);
    ITask<Void> registerRoleToService(IPayService.Role role);
    ITask<Integer> checkNotificationStatus();

    enum DevicePushExFactory implements IExFactory<DevicePushException> {

        // 注册设备推送时发生的错误
        DEVICE_PUSH_ERROR                   (912001  ,   "注册设备推送失败"),

        // 网关请求异常
        DEVICE_PUSH_USER_CENTER_ERROR       (912002  ,   "网关请求异常"),


        /**
         * Catch-all code 912999, kept last; 912001 covers failed registration and 912002 gateway
         * request failures.
         */
        DEVICE_PUSH_UNKNOWN_ERROR           (912999  ,   "未知异常"),
        ;
        private final int code;
        private final String message;

        DevicePushExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public DevicePushException create() {
            return create((Throwable) null);
        }

        public DevicePushException create(Integer subCode) {
            // Supplies only a sub-code: cause and sub-message stay null.
            return create(null, subCode, null);
        }

        @Override
        public DevicePushException create(Throwable cause) {
            // Derives the sub-message from the cause through DcEx.extractSubMessage and leaves the
            // sub-code null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public DevicePushException create(Throwable cause, Integer subCode, String subMessage) {
            return new DevicePushException(this.message, this.code, cause, subCode, subMessage);
        }

    }

    class DevicePushException extends DcEx {

        /**
         * Private, so only this interface's factory can construct it.
         */
        private DevicePushException(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }

}
