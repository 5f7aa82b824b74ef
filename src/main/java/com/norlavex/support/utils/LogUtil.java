/*
 * Sends SDK log lines under one tag and shows short toasts from any thread.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * $工具类$: 日志与提示
 */
public class LogUtil {

    private static final String TAG = "EglsSupport";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /** Shows a short Toast; from a background thread it is posted to the main looper. */
    public static void toast(final Context context, final String msg) {
        // The looper comparison tells whether this is the main thread, where the toast can be
        // shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // From any other thread the toast is posted to the main looper, so it appears later,
            // not before toast() returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
