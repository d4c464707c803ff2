package com.aq.sdk.base;

import android.content.Context;

import com.aq.sdk.base.utils.file.SpUtil;

import java.util.UUID;

/**
 * 基础库：会话与当前用户
 */
public class BaseLibManager {
    /** One id per app session, sent with pay pages and requests. */
    public static String sessionId = UUID.randomUUID().toString();

    private static final BaseLibManager INSTANCE = new BaseLibManager();

    public static BaseLibManager getInstance() {
        return INSTANCE;
    }

    public String getUserId(Context context) {
        return SpUtil.getString(context, "user_id");
    }
}
