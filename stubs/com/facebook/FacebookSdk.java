// Stand-in for the Facebook SDK's entry class (outside SDK, not rebuilt).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /** The stand-in has nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
