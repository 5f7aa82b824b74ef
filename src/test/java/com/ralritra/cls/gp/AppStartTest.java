/*
 * Starts the game activity through SdkTestCase and checks three start-up paths: the first-run
 * permission screen leading on to SDK init, a login issued before the agreement is accepted, and
 * touch handling while a video plays. The base class resets the agreement flags and text before
 * each test, so every case runs as a fresh launch.
 */
package com.ralritra.cls.gp;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.account.AGPCheckRulesActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.sdk.common.SDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends SdkTestCase {

    @Test
    public void firstRunShowsThePermissionScreenAndItsConfirmGoesOnWithTheInit() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is built by hand instead of through startGame so the permission screen can
        // be checked before it is confirmed.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        EglsPermissionActivity permission = launchNext(game);
        TextView text = permission.findViewById(com.norlavex.support.R.id.tv_permission_content);
        assertFalse(text.getText().toString().isEmpty());
        permission.findViewById(com.norlavex.support.R.id.btn_permission_confirm).performClick();
        assertTrue(permission.isFinishing());
        // The loaded agreement text is the sign that init went on after the confirm.
        waitUntil("agreement text", () -> !AGPHelper.agreementText.isEmpty());
    }

    @Test
    public void loginBeforeTheAgreementOpensTheRulesAndTheChannelLabelIsTheSubChannel() {
        startGame();
        SDKManager.getInstance().Login("");
        waitUntil("login entry", () -> shadowOf(game).peekNextStartedActivity() != null);
        // Login without the agreement accepted goes through an entry screen that then starts the
        // rules screen, hence the two launchNext calls.
        AGPCheckRulesActivity rules = launchNext(launchNext(game));
        assertFalse(rules.isFinishing());
        assertEquals("pf_egls_tw_google", SDKManager.getInstance().GetChannelLabel());
    }

    @Test
    public void touchDownIsSwallowedWhileAVideoPlaysUnlessSkipVideoAllowsIt() {
        startGame();
        AtomicInteger touches = new AtomicInteger();
        // The listener counts every touch reaching the content view and consumes it, so
        // dispatchTouchEvent returns true only when the event got through.
        game.findViewById(android.R.id.content).setOnTouchListener((View v, MotionEvent e) -> touches.incrementAndGet() > 0);
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        SDKManager.getInstance().SetPlayingVideo(true, false);
        // While playing with the second flag false, the down event is swallowed: dispatch returns
        // false and the count stays 0.
        assertFalse(game.dispatchTouchEvent(down));
        assertEquals(0, touches.get());
        SDKManager.getInstance().SetPlayingVideo(true, true);
        // With the second flag true the same event reaches the listener, raising the count to 1.
        assertTrue(game.dispatchTouchEvent(down));
        assertEquals(1, touches.get());
    }
}
