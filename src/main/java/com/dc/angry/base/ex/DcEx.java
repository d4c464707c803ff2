/*
 * Base runtime exception carrying a main code and message, plus an optional plugin sub code and
 * sub message, all folded into a multi-line getMessage() text. Dumping and stack text are
 * delegated to a static IExRule installed by setRule. The constructor lifts plugin payloads from a
 * chain of DcEx causes into this exception's extra JSON. Enum factories fix the code and message
 * per constant and, by default, carry the cause's sub message forward.
 */
package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSONObject;

public class DcEx extends RuntimeException implements IExDescriber {

    /**
     * Shared by all instances. dump, getDcExString and getStack dereference it, so setRule must
     * run before any of them.
     */
    private static IExRule mRule;

    public static void setRule(IExRule rule) {
        mRule = rule;
    }

    public static String dump(Throwable cause) {
        return mRule.dump(cause);
    }

    public static String getDcExString(Throwable e) {
        return mRule.getDcExString(e);
    }

    private final int mErrorCode;
    private final String mErrorMessage;
    private final Integer mSubCode;
    private final String mSubMessage;
    /**
     * Per-instance JSON. getPluginPayload reads its "payload" key, which the constructor may fill
     * from causes.
     */
    private final JSONObject extra = new JSONObject();

    @Override
    public JSONObject getExtra() {
        return this.extra;
    }

    protected DcEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
        super(formatMessage(message, code, subCode, subMessage), cause);
        this.mErrorMessage = message;
        this.mErrorCode = code;
        this.mSubCode = subCode;
        this.mSubMessage = subMessage;
        // Walks only the unbroken run of DcEx causes, stopping at the first non-DcEx. Each
        // non-empty payload overwrites the previous one, so the deepest wins: with cause A
        // (payload p1) whose cause is B (payload p2), this gets p2.
        Throwable tmp = cause;
        while (tmp instanceof DcEx) {
            DcEx ex = (DcEx) tmp;
            if (ex.getPluginPayload() != null && !ex.getPluginPayload().isEmpty()) {
                this.getExtra().put("payload", ex.getPluginPayload());
            }
            tmp = tmp.getCause();
            if (tmp == null) {
                break;
            }
        }
    }

    @Override
    public int getCode() {
        return mErrorCode;
    }

    @Override
    public String getDescriber() {
        return mErrorMessage;
    }

    public Integer getPluginCode() {
        return mSubCode;
    }

    public String getPluginMessage() {
        return mSubMessage;
    }

    /**
     * Null gives null. A DcEx yields its sub message rather than its formatted getMessage(), so
     * wrapping one does not nest the multi-line text.
     */
    public static String extractSubMessage(Throwable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof DcEx) {
            return ((DcEx) e).getPluginMessage();
        } else {
            return e.getMessage();
        }
    }

    public String getPluginPayload() {
        return getExtra().getString("payload");
    }

    @Override
    public String getStack() {
        return mRule.getStack(this);
    }

    /**
     * For message x, code 5 and null sub values, this gives "\n> main message is: x\n> main code
     * is: 5\n> plugin code is: null\n> plugin message is: null".
     */
    private static String formatMessage(String message, int code, Integer subCode, String subMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append(
                "\n> main message is: ")
                .append(message).append("\n> main code is: ").append(code)
                .append("\n> plugin code is: ").append(subCode)
                .append("\n> plugin message is: ").append(subMessage);
        return sb.toString();
    }

    public enum DcCommonExFactory implements IExFactory<DcCommonEx> {

        COMMON_METHOD_SYNC_ERROR(999001, "接口在结果未返回前，被再次调用"),
        COMMON_UNKNOWN(999999, "sdk发生了未捕获的未知异常"),
        COMMON_SAVE_IMAGE_TO_PHOTO_ERROR(999004, "保存图片到相册出现异常");
        private final int code;
        private final String message;

        DcCommonExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public DcCommonEx create() {
            return create(null);
        }

        @Override
        public DcCommonEx create(Throwable cause) {
            // As in other factories, subCode stays null and the sub message comes from
            // extractSubMessage(cause).
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public DcCommonEx create(Throwable cause, Integer subCode, String subMessage) {
            return new DcCommonEx(this.message, this.code, cause, subCode, subMessage);
        }
    }

    /**
     * The constructor is package-private, so code outside this package obtains instances through
     * DcCommonExFactory.
     */
    public static class DcCommonEx extends DcEx {

        DcCommonEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }

}
