package com.norlavex.platform.utils;

import android.util.Log;

/**
 * Prints platform progress info, on when AGPHelper.applyDebugSettings finds debug=true.
 */
public class AGPDebugUtil {
    public static boolean debug = false;

    public static void printInfo(String info) {
        if (debug) {
            Log.i("AGP", info);
        }
    }
}
