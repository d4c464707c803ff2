/*
 * Declares the anti-cheat contract. setRoleInfo passes server and role details and returns an int.
 * Touch events are registered by coordinates and later unregistered, and ioctl sends a command
 * number with string data and returns a string. getTokenAsync delivers a token through an ITask,
 * and logout ends the session. Token failures become AntiCheatEx from the single factory constant.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface INeteaseAntiCheatService {

    int setRoleInfo(String serverId, String serverName, String roleId, String roleName, int rolerLevel, String roleInfo);
    void registerTouchEvent(int x, int y);
    void unregisterTouchEvent();
    String ioctl (int cmd, String data);
    ITask<String> getTokenAsync();
    void logout();

    enum AntiCheatExFactory implements IExFactory<AntiCheatEx> {

        // 获取token异常
        ANTI_CHEAT_GET_TOKEN_ERROR            (999002  ,   "获取token异常"),

        ;

        private final int code;
        private final String message;

        AntiCheatExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public AntiCheatEx create() {
            return create((Throwable) null);
        }

        public AntiCheatEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AntiCheatEx create(Throwable cause) {
            // Unlike the other factories in this package, this passes a null sub-message instead
            // of extracting one from the cause, so only the cause carries its detail.
            return create(cause, null, null);
        }

        @Override
        public AntiCheatEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AntiCheatEx(this.message, this.code, cause, subCode, subMessage);
        }

    }

    class AntiCheatEx extends DcEx {

        /**
         * Private, so only AntiCheatExFactory can construct it.
         */
        private AntiCheatEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }
}
