// Stand-in for Google's sign-in screen (outside sign-in service, not rebuilt). Started for a
// result from GoogleSignInClient.getSignInIntent; answers at once and finishes:
// stub.google.user set -> the user is signed in on the device and RESULT_OK carries id and
// display name = the user, id_token = "token-" + user (when one was asked for);
// unset -> RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("stub.google.user");
        if (user != null && !user.isEmpty()) {
            String idToken = getIntent().getStringExtra("server_client_id") != null ? "token-" + user : null;
            GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(user, idToken, user);
            Intent data = new Intent();
            data.putExtra("id", user);
            data.putExtra("id_token", idToken);
            data.putExtra("display_name", user);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
