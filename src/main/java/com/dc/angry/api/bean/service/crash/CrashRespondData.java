package com.dc.angry.api.bean.service.crash;

/**
 * The log upload service's answer, {"success": true|false}.
 */
public class CrashRespondData {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
