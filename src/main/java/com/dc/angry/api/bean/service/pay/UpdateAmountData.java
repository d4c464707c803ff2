/*
 * Pay-centre reply to sync/UpdateSp.
 */
package com.dc.angry.api.bean.service.pay;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.service.CodeLikeData;

/**
 * Leaves data as raw JSON, so callers go by code and info.
 */
public class UpdateAmountData extends CodeLikeData<JSONObject> {
}
