package com.dc.angry.api.bean.log;

/** An SDK error as it was handed to the game: its codes, messages, stack and trace id. */
public class InteractionLogInfo extends AbsLogInfo {
    public Integer code;
    public Integer subCode;
    public String message;
    public String subMessage;
    public String stack;
    public String traceId;
}
