// Stand-in for the Facebook SDK's share dialog (outside SDK, not rebuilt). show opens
// FacebookStandInActivity for a result (request code 64207); that result, handed to
// CallbackManager.onActivityResult, reaches the registered callback: onSuccess when
// stub.facebook.installed is "true", else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandInActivity;
import com.facebook.share.Sharer;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The share screen takes every kind of content. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(FacebookStandInActivity.SHARE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Object content) {
        FacebookStandInActivity.start(activity, FacebookStandInActivity.SHARE, null);
    }
}
