// Stand-in for QQ's login screen (outside app, not rebuilt). Tencent.login starts it for a result
// (request code 11101); it answers at once and finishes: stub.qq.user set -> RESULT_OK with
// openid = the user, access_token = "token-" + user; unset -> RESULT_CANCELED.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("stub.qq.user");
        if (user != null && !user.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("openid", user);
            data.putExtra("access_token", "token-" + user);
            data.putExtra("expires_in", "7776000");
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
