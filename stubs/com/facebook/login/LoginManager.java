// Stand-in for the Facebook SDK's LoginManager (outside sign-in SDK, not rebuilt). A login opens
// FacebookStandInActivity for a result (request code 64206); the result, handed to
// CallbackManager.onActivityResult, reaches the registered callback: onSuccess for the user of
// stub.facebook.user (who becomes the current Profile), else onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandInActivity;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static LoginManager instance = null;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(FacebookStandInActivity.LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String userId = data.getStringExtra("user_id");
                    Profile.setCurrentProfile(new Profile(userId));
                    AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), userId);
                    callback.onSuccess(new LoginResult(accessToken, new HashSet<>(data.getStringArrayListExtra("permissions"))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookStandInActivity.start(activity, FacebookStandInActivity.LOGIN, new ArrayList<>(permissions));
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
