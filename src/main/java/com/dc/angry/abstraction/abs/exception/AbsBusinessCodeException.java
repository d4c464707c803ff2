/*
 * Wraps a runtime exception around a business status code, which is put into the message as
 * "[code:N]", and keeps the caller's message separately for users. It also collects extra
 * throwables that callers drain once through takeSuppressedErrors.
 */
package com.dc.angry.abstraction.abs.exception;

import com.dc.angry.base.ex.IBusinessCodeException;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务状态码异常类
 */
public abstract class AbsBusinessCodeException extends RuntimeException implements IBusinessCodeException {
    /**
     * 异常码，用于标识业务类型
     */
    private final Integer code;

    private final String userMessage;

    /**
     * This list is separate from Throwable's own suppressed list. It is filled only by
     * addAllSuppressException and emptied by takeSuppressedErrors.
     */
    private final List<Throwable> mSuppressedExceptions = new ArrayList<>();

    public AbsBusinessCodeException(Integer code) {
        this(code, null, null);
    }

    public AbsBusinessCodeException(Integer code, String userMessage) {
        this(code, userMessage, null);
    }

    public AbsBusinessCodeException(Integer code, String message, Throwable cause) {
        // The code is prefixed to the text. A null message becomes literal text, so code 404 with
        // no message gives "[code:404]null", while getUserMessage still returns null.
        super("[code:" + code + "]" + message, cause);
        this.code = code;
        this.userMessage = message;
    }

    public void addAllSuppressException(List<Throwable> list) {
        synchronized (this) {
            if (list == null) {
                return;
            }
            try {
                for (Throwable throwable : list) {
                    // Null entries are skipped, and so is this exception itself, so it never lists
                    // itself among its own suppressed errors.
                    if (throwable != null && throwable != this) {
                        mSuppressedExceptions.add(throwable);
                    }
                }
            } catch (Throwable throwable) {

            }
        }
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getUserMessage() {
        return userMessage;
    }

    public List<Throwable> takeSuppressedErrors() {
        // The list is copied and then cleared, so each collected throwable is returned once and a
        // second call gives an empty list.
        synchronized (this) {
            ArrayList<Throwable> objects = new ArrayList<>(mSuppressedExceptions);
            mSuppressedExceptions.clear();
            return objects;
        }
    }

    @Override
    public String toString() {
        String name = getClass().getName();
        String localizedMessage = getLocalizedMessage();
        return name + "[code: " + getCode() + ", message: " + localizedMessage + "]";
    }
}
