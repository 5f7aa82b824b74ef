// Stand-in for the Facebook app's login, share and game-request screens (outside app, not
// rebuilt). LoginManager, ShareDialog and GameRequestDialog start it for a result; it answers at
// once and finishes:
//   login: stub.facebook.user set -> RESULT_OK with user_id = the user, access_token =
//          "token-" + user and the asked permissions granted; unset -> RESULT_CANCELED.
//   share: stub.facebook.installed "true" -> RESULT_OK; else RESULT_CANCELED.
//   game request: the user has friends -> RESULT_OK with "to" = the friends' ids; else
//          RESULT_CANCELED.
// The signed-in user's friends come from stub.facebook.friends (comma-separated names; a name is
// also the friend's id, as the user's name is the user's id).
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

    /** The signed-in user's friends, from stub.facebook.friends. */
    static ArrayList<String> friends() {
        ArrayList<String> friends = new ArrayList<>();
        for (String name : System.getProperty("stub.facebook.friends", "").split(",")) {
            if (!name.trim().isEmpty()) {
                friends.add(name.trim());
            }
        }
        return friends;
    }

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
        ArrayList<String> friends = friends();
        if (request == LOGIN && user != null && !user.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("user_id", user);
            data.putExtra("access_token", "token-" + user);
            data.putStringArrayListExtra("permissions", getIntent().getStringArrayListExtra("permissions"));
            setResult(RESULT_OK, data);
        } else if (request == SHARE && "true".equals(System.getProperty("stub.facebook.installed"))) {
            setResult(RESULT_OK);
        } else if (request == GAME_REQUEST && !friends.isEmpty()) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("to", friends));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
