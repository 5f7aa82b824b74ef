// Stand-in for the Facebook app's login, share and game-request screens (outside app, not
// rebuilt). LoginManager, ShareDialog and GameRequestDialog start it for a result; it answers at
// once and finishes:
//   login: stub.facebook.user set -> RESULT_OK with user_id = the user, access_token =
//          "token-" + user and the asked permissions granted; unset -> RESULT_CANCELED.
//   share: stub.facebook.installed "true" -> RESULT_OK; else RESULT_CANCELED.
//   game request: RESULT_CANCELED (the stand-in user has no friends to invite).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookStandInActivity extends Activity {

    /** Request codes: 0xFACE plus the dialog's offset. */
    public static final int LOGIN = 64206;
    public static final int SHARE = 64207;
    public static final int GAME_REQUEST = 64210;

    public static void start(Activity activity, int request, ArrayList<String> permissions) {
        Intent intent = new Intent(activity, FacebookStandInActivity.class);
        intent.putExtra("request", request);
        intent.putStringArrayListExtra("permissions", permissions);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int request = getIntent().getIntExtra("request", 0);
        String user = System.getProperty("stub.facebook.user");
        if (request == LOGIN && user != null && !user.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("user_id", user);
            data.putExtra("access_token", "token-" + user);
            data.putStringArrayListExtra("permissions", getIntent().getStringArrayListExtra("permissions"));
            setResult(RESULT_OK, data);
        } else if (request == SHARE && "true".equals(System.getProperty("stub.facebook.installed"))) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
