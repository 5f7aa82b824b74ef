package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;

/**
 * $工具类$: 应用信息
 */
public class AppUtil {

    private static final int CODE_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /** Whether this launch is the first run, as found by setFirstRun(). */
    private static boolean isFirstRun = false;

    /**
     * Encodes an account value for the DB, the prefs and folder names: URL-safe Base64 of the
     * UTF-8 bytes, without padding or line breaks. Null or "" gives "".
     */
    public static String enCode(String value) {
        if (FormatUtil.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), CODE_FLAGS);
    }

    /** Reverses enCode(). Null or "" gives "". */
    public static String deCode(String value) {
        if (FormatUtil.isEmpty(value)) {
            return "";
        }
        return new String(Base64.decode(value, CODE_FLAGS), StandardCharsets.UTF_8);
    }

    /** The application's manifest meta-data, an empty Bundle when there is none. */
    public static Bundle getAppMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /** EGLS_PUBLISHMENT_AREA (0 when absent). */
    public static int getPublishmentArea(Activity activity) {
        return getAppMeta(activity).getInt("EGLS_PUBLISHMENT_AREA", 0);
    }

    /** EGLS_PLATFORM_SERVER (0 when absent). */
    public static int getPlatformServer(Activity activity) {
        return getAppMeta(activity).getInt("EGLS_PLATFORM_SERVER", 0);
    }

    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Width of the navigation bar: the real display width less the usable width. */
    public static int getVirtualBarWidth(Activity activity) {
        DisplayMetrics real = new DisplayMetrics(), usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.widthPixels - usable.widthPixels;
    }

    /** Height of the navigation bar: the real display height less the usable height. */
    public static int getVirtualBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics(), usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels - usable.heightPixels;
    }

    /** Opens the system screen with this app's details (where permissions are granted). */
    public static void openAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Called once per launch before isFirstRun(): the launch is the first run when the flag is
     * not yet stored; the flag is stored afterwards.
     */
    public static void setFirstRun(Activity activity) {
        isFirstRun = FileUtil.getSPString(activity, "egls_first_run", null) == null;
        if (isFirstRun) {
            FileUtil.setSPString(activity, "egls_first_run", "false");
        }
    }

    public static boolean isFirstRun(Activity activity) {
        return isFirstRun;
    }
}
