// Stand-in for Google sign-in's client (outside sign-in SDK, not rebuilt).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** Opens the stand-in sign-in screen; start it for a result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInStandInActivity.class);
        intent.putExtra("server_client_id", options.serverClientId);
        return intent;
    }

    public void signOut() {
        GoogleSignIn.lastSignedInAccount = null;
    }
}
