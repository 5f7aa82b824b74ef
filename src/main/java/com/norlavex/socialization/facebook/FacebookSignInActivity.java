/*
 * Hosts the Facebook login screen so that its result comes back to this activity rather than to
 * the game activity. The callback registered here stores the token on the helper and relays
 * success, cancel or error to the helper's sign-in callback. Every outcome finishes the activity.
 * The permissions asked for depend on the helper's email and friend settings.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norlavex.socialization.components.AGSTester;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Facebook login for FacebookHelper.requestLogin and reports it to the helper's sign-in
 * callback, then finishes. Extra isNeedLogout: log the last user out first.
 */
public class FacebookSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final FacebookHelper helper = FacebookHelper.getInstance();
        // initFacebook runs before any LoginManager call below, since those need the SDK set up.
        helper.initFacebook(this);

        if (getIntent().getBooleanExtra("isNeedLogout", false)) {
            // Logging out first clears the cached token, so the login dialog can pick a different
            // account.
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().registerCallback(helper.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();
                AGSTester.printDebug("FacebookSignInActivity -> onSuccess():userId = " + accessToken.getUserId());
                helper.setAccessToken(accessToken);
                // The user's name is the text shown for the account.
                FacebookUser user = helper.getFacebookUser();
                if (helper.getFacebookSignInCallback() != null) {
                    // Passes the raw token string with the user's id and name; when no sign-in
                    // callback is set, the result is only logged.
                    helper.getFacebookSignInCallback().onSuccess(accessToken.getToken(), user.getUid(), user.getNickName());
                }
                finish();
            }

            @Override
            public void onCancel() {

                AGSTester.printDebug("FacebookSignInActivity -> onCancel()");
                if (helper.getFacebookSignInCallback() != null) {
                    helper.getFacebookSignInCallback().onCancel();
                }
                // Each branch finishes the activity, so the game screen returns whatever the
                // outcome.
                finish();
            }

            @Override
            public void onError(FacebookException error) {

                AGSTester.printDebug("FacebookSignInActivity -> onError():error = " + error.getMessage());
                if (helper.getFacebookSignInCallback() != null) {
                    helper.getFacebookSignInCallback().onError();
                }
                finish();
            }
        });

        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        // "public_profile" is always asked for; email and user_friends are added only when the
        // helper enables them, so with both enabled three permissions are requested.
        if (helper.isSetEmailPermission()) {
            permissions.add("email");
        }
        if (helper.isSetUserFriendPermission()) {
            permissions.add("user_friends");
        }
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The login screen's result reaches the helper through this call.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
