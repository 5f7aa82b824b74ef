package com.norlavex.platform.components;

import android.util.Log;

/**
 * Platform debug log, on when AGPHelper.applyDebugSettings finds debug=true in the prop files.
 */
public class DebugLog {
    public static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.d("AGP", msg);
        }
    }
}
