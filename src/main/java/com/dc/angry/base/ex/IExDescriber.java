/*
 * Describes an error by its code, text, extra JSON and stack.
 */
package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSONObject;

public interface IExDescriber {
    int getCode();

    String getDescriber();

    JSONObject getExtra();

    String getStack();
}
