/*
 * Moves data left by an earlier SDK into this one: basic info before the gateway connects, and
 * the cached data during SDK init. A failure carries its own code and user message.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.task.ITask;

public interface IMigrateDataHelper {
    ITask<AngryVoid> migrateBaisicInfo();

    ITask<AngryVoid> migrateCache(String serviceType, boolean sendEvents);

    class MigrateDataException extends RuntimeException implements IBusinessCodeException {
        private final Integer code;
        private final String userMessage;

        public MigrateDataException(Integer code, String userMessage, Throwable cause) {
            super(userMessage, cause);
            this.code = code;
            this.userMessage = userMessage;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getUserMessage() {
            return userMessage;
        }
    }
}
