// Stand-in for the Weibo app's sign-in and share screens (outside app, not rebuilt). SsoHandler
// and WbShareHandler start it for a result; it answers at once and finishes:
//   sign-in (request code 10201): stub.weibo.user set -> RESULT_OK with uid = the user,
//            access_token = "token-" + user; unset -> RESULT_CANCELED.
//   share (request code 10202): RESULT_OK with share_result 0 (success) when
//            stub.weibo.installed is "true" and the message has content, else 2 (failed).
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WeiboStandInActivity extends Activity {

    public static final int AUTH = 10201;
    public static final int SHARE = 10202;

    /** content: whether a share message carries text, a link or an image. */
    public static void start(Activity activity, int request, boolean content) {
        Intent intent = new Intent(activity, WeiboStandInActivity.class);
        intent.putExtra("request", request);
        intent.putExtra("content", content);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (getIntent().getIntExtra("request", 0) == SHARE) {
            boolean content = getIntent().getBooleanExtra("content", false);
            data.putExtra("share_result", content && "true".equals(System.getProperty("stub.weibo.installed")) ? 0 : 2);
            setResult(RESULT_OK, data);
        } else {
            String user = System.getProperty("stub.weibo.user");
            if (user != null && !user.isEmpty()) {
                data.putExtra("uid", user);
                data.putExtra("access_token", "token-" + user);
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
