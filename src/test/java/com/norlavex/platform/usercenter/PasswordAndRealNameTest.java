/*
 * Covers the change-password screen and the real-name form against the local passport server.
 * registerAnn creates and logs in an account through the register page, and the password test
 * opens the user center on it. submit fills the three password fields and taps submit, and the
 * test relays the modify screen's result back to the user center. realName launches the form,
 * submits a name and number, waits until it closes, and returns its result code.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.base.Action;
import com.ralritra.cls.gp.SdkTestCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The change-password screen from the user center, and the real-name form. */
public class PasswordAndRealNameTest extends SdkTestCase {

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Registers ann@example.com with password "secret1" from the index; it is logged in. */
    private void registerAnn() {
        startGame();
        AGPIndexActivity index = openLogin();
        index.findViewById(R.id.btn_index_register).performClick();
        // launchNext returns the screen the index started, here the new-account page.
        AGPNewAccountActivity page = launchNext(index);
        type(page, R.id.et_newaccount_input_first, "ann@example.com");
        page.findViewById(R.id.asmstv_newaccount_get_verifycode).performClick();
        // server.lastCode returns the code the server sent to the address, and the test waits
        // until one exists.
        waitUntil("code", () -> server.lastCode("ann@example.com") != null);
        type(page, R.id.et_newaccount_input_second, server.lastCode("ann@example.com"));
        type(page, R.id.et_newaccount_input_third, "secret1");
        page.findViewById(R.id.btn_newaccount_confirm).performClick();
        // The test waits for both the login flag and an engine message, so the login has reached
        // the game before the test continues.
        waitUntil("login", () -> NativeManager.isLogin() && !UnityPlayer.messages.isEmpty());
    }

    private static void submit(AGPModifyActivity page, String old, String fresh, String confirm) {
        type(page, R.id.et_modify_old_password, old);
        type(page, R.id.et_modify_new_password, fresh);
        type(page, R.id.et_modify_confirm_password, confirm);
        page.findViewById(R.id.btn_modify_submit).performClick();
    }

    @Test
    public void theRightOldPasswordAndAMatchingNewOneChangeItAndTheCallerHearsOfIt() {
        registerAnn();
        AGPUserCenterActivity center = launch(new Intent(game, AGPUserCenterActivity.class));
        center.findViewById(R.id.ib_usercenter_bottommodify).performClick();
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        // The modify screen is started for a result with request code MODIFY, which the user
        // center uses to match its answer.
        assertEquals(Action.Client.MODIFY.ordinal(), started.requestCode);
        AGPModifyActivity page = launch(started.intent);
        // neither of these reaches the server: the last submit below still changes "secret1"
        submit(page, "secret1", "secret2", "secret3");
        // When the new password and its confirmation differ, tip_56 is shown.
        assertEquals(page.getString(R.string.egls_agp_sys_tip_56), ShadowToast.getTextOfLatestToast());
        submit(page, "secret9", "secret2", "secret2");
        // A wrong old password gives tip_55, and the page stays open for another try.
        assertEquals(page.getString(R.string.egls_agp_sys_tip_55), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        submit(page, "secret1", "secret2", "secret2");
        waitUntil("change", page::isFinishing);
        // Success ends the page with MODIFY_PASSWORD_SUCCESS and toast tip_53.
        assertEquals(Action.Client.MODIFY_PASSWORD_SUCCESS.ordinal(), shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.egls_agp_sys_tip_53), ShadowToast.getTextOfLatestToast());
        // The result is passed with null data, so only the result code matters to the user center.
        shadowOf(center).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        // the user center ends the session, so the user logs in with the new password
        assertTrue(center.isFinishing());
        // The last engine message is the logout, with its trailing space.
        assertEquals("UnitySendMessage SDK_Object.OnLogout ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    private int realName(String name, String number) {
        AGPAuthenticationActivity page = launch(new Intent(game, AGPAuthenticationActivity.class));
        type(page, R.id.et_authentication_realname, name);
        type(page, R.id.et_authentication_number, number);
        page.findViewById(R.id.btn_authentication_submit).performClick();
        // The form closes once the server answers, and only then is its result code final.
        waitUntil("real-name answer", page::isFinishing);
        return shadowOf(page).getResultCode();
    }

    @Test
    public void anAcceptedNameAndNumberReportSuccessAndARejectedPairFailure() {
        loginAsGuest();
        // An 18-character number is accepted here and a 10-character one is rejected below.
        assertEquals(Action.Client.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal(), realName("张三", "11010519491231002X"));
        // the account is queried again after a success
        waitUntil("account query", () -> NativeManager.getPassportRequestAction() == Action.Request.QUERY_ACCOUNT.ordinal());
        assertEquals(Action.Client.REAL_NAME_AUTHENTICATION_FAILED.ordinal(), realName("张三", "1101051949"));
    }
}
