/*
 * Forwards this Activity's results to the shared FacebookHelper so that SDK dialogs started from
 * it can report back. It passes zero animations when pausing, so no transition animation plays as
 * it leaves.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSHelper;

public class FacebookPortraitActivity extends Activity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        AGSHelper.getInstance().getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {

        super.onPause();

        overridePendingTransition(0, 0);
    }
}
