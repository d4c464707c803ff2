package com.dc.angry.api.bean.service;

/**
 * A gateway service's plain status answer, {"success": true|false}.
 */
public class StatLikeDataBody {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
