// Stand-in for the Weibo SDK's share handler (outside SDK, not rebuilt). shareMessage opens
// WeiboStandInActivity for a result (request code 10202); the host hands the result intent to
// doResultIntent, which tells the callback: share_result 0 success, else failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboStandInActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in has nothing to register. */
    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        WeiboStandInActivity.start(activity, WeiboStandInActivity.SHARE);
    }

    /** Takes only an intent that carries a share result. */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("share_result")) {
            return;
        }
        if (data.getIntExtra("share_result", 2) == 0) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareFail();
        }
    }
}
