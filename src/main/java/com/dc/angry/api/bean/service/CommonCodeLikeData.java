/*
 * A {code, info, data} reply whose data is read as plain JSON.
 */
package com.dc.angry.api.bean.service;

import com.alibaba.fastjson.JSONObject;

public class CommonCodeLikeData extends CodeLikeData<JSONObject> {
}
