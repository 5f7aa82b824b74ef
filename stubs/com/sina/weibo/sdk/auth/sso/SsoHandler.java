// Stand-in for the Weibo SDK's sign-in handler (outside sign-in SDK, not rebuilt). authorize opens
// WeiboStandInActivity for a result (request code 10201); the host hands that result to
// authorizeCallBack, which tells the listener: onSuccess with the token, or cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboStandInActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;
    private WbAuthListener listener = null;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        WeiboStandInActivity.start(activity, WeiboStandInActivity.AUTH, false);
    }

    /** Takes only the sign-in screen's result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != WeiboStandInActivity.AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid")));
        } else {
            listener.cancel();
        }
    }
}
