// Stand-in for the Weibo SDK's share handler (outside SDK, not rebuilt). shareMessage opens
// WeiboStandInActivity for a result (request code 10202), telling it whether the message carries
// text, a link or an image; the host hands the result intent to doResultIntent, which tells the
// callback: share_result 0 success, else failure.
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
        boolean content = message.textObject != null && message.textObject.text != null && !message.textObject.text.isEmpty()
                || message.mediaObject != null && message.mediaObject.actionUrl != null
                || message.imageObject != null && (message.imageObject.image != null || message.imageObject.imagePath != null);
        WeiboStandInActivity.start(activity, WeiboStandInActivity.SHARE, content);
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
