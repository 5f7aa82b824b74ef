// Stand-in for the Weibo SDK's entry class (outside SDK, not rebuilt).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    /** The stand-in has nothing to set up. */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
