package com.norlavex.support.utils;

import android.content.Context;

/**
 * $工具类$: 按名称查找资源
 */
public class ResUtil {

    /** Package whose resources are looked up; the context's package when not set. */
    private static String flavorsBasePackage = null;

    public static void setFlavorsBasePackage(String packageName) {
        flavorsBasePackage = packageName;
    }

    /** The string id of the given name, 0 when there is none. */
    public static int getStringId(Context context, String name) {
        String packageName = FormatUtil.isEmpty(flavorsBasePackage) ? context.getPackageName() : flavorsBasePackage;
        return context.getResources().getIdentifier(name, "string", packageName);
    }
}
