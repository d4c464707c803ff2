/*
 * Server answer filled by Gson. success checks only the code, so data may still be null on
 * success.
 */
package com.aq.sdk.base.model;

import com.aq.sdk.base.constants.CommonConstants;

/**
 * 服务端统一返回结构：code 为 "00000" 时成功
 */
public class ResponseResult<T> {
    public String code;
    public String description;
    public String tips;
    public T data;

    public boolean success() {
        return CommonConstants.CODE_SUCCESS.equals(code);
    }
}
