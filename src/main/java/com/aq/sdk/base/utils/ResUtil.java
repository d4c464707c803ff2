/*
 * Resolves resources by name in the app's own package through getIdentifier. An unknown name gives
 * id 0, and getStringValue then fails with Resources.NotFoundException. getViewByRootView returns
 * null when no view with that id is in the given root.
 */
package com.aq.sdk.base.utils;

import android.content.Context;
import android.view.View;

/**
 * 按名称查找资源
 */
public class ResUtil {
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static String getStringValue(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static View getViewByRootView(View rootView, Context context, String name) {
        return rootView.findViewById(getViewId(context, name));
    }
}
