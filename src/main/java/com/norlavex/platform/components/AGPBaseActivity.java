/*
 * Every lifecycle step, activity result and permission result of a platform screen is forwarded to
 * the AGPHelper2 singleton together with the activity itself. Subclasses only supply
 * handleResultFromPlatform. The progress dialog is built on the first showProgress and reused for
 * every later one.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.components.EglsProgress;

/**
 * Base of the platform screens: reports its lifecycle to AGPHelper2, which routes passport results
 * to handleResultFromPlatform, and owns the screen's progress dialog.
 */
public abstract class AGPBaseActivity extends Activity {
    private EglsProgress mEglsProgress;

    protected abstract void handleResultFromPlatform(int state, int requestAction, int responseAction, String message);

    public void showProgress() {
        // Built once per activity and made non-cancelable, so neither back nor an outside touch
        // closes it; only hideProgress does.
        if (mEglsProgress == null) {
            mEglsProgress = new EglsProgress(this);
            mEglsProgress.setCancelable(false);
            mEglsProgress.setCanceledOnTouchOutside(false);
            mEglsProgress.setVisibleProgress(false);
        }
        mEglsProgress.show();
    }

    public void hideProgress() {
        // Does nothing when no dialog was built or it is already hidden, which lets onDestroy call
        // it unconditionally.
        if (mEglsProgress != null && mEglsProgress.isShowing()) {
            mEglsProgress.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPHelper2.getInstance().onActivityCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AGPHelper2.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGPHelper2.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGPHelper2.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGPHelper2.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes, so the dialog does not outlive its window.
        hideProgress();
        // Unlike the other callbacks, the helper hears of destruction before super runs.
        AGPHelper2.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGPHelper2.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGPHelper2.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
