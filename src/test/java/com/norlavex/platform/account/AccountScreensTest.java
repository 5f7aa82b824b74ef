/*
 * Drives the account screens end to end: it types into fields, clicks buttons and follows each
 * activity that a click launches. It then checks the engine messages recorded on UnityPlayer, the
 * last row of AccountDatabase, toasts and dialogs, and the codes that server.lastCode reports.
 * Helpers cover the repeated steps of registering, binding Google and calling the passport as a
 * separate client.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.ralritra.cls.gp.SdkTestCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registration, guest binding and the forgotten password, from the screens the user reaches. */
public class AccountScreensTest extends SdkTestCase {

    /**
     * Replaces the whole text at once; the id must name an EditText on that page, or the cast
     * fails.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void waitForToast(final String text) {
        // Only the latest toast is compared, so a matching toast that a later one has replaced
        // does not count.
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for the code on the new-account screen and confirms with it (or with a given one). */
    private void fillNewAccount(AGPNewAccountActivity page, String target, String code, String password) {
        type(page, R.id.et_newaccount_input_first, target);
        page.findViewById(R.id.asmstv_newaccount_get_verifycode).performClick();
        // The code request answers asynchronously, so the test waits until the server holds a code
        // for this target before reading it.
        waitUntil("code to " + target, () -> server.lastCode(target) != null);
        // A null code types the one the server sent; any other value is typed as given, for
        // example "12345" to test a wrong code.
        type(page, R.id.et_newaccount_input_second, code == null ? server.lastCode(target) : code);
        type(page, R.id.et_newaccount_input_third, password);
        page.findViewById(R.id.btn_newaccount_confirm).performClick();
    }

    private AGPNewAccountActivity openRegister() {
        startGame();
        AGPIndexActivity index = openLogin();
        index.findViewById(R.id.btn_index_register).performClick();
        // launchNext returns the activity that the register click started.
        return launchNext(index);
    }

    private void waitForLogins(int count) {
        // Waits for exactly count recorded messages and then checks that the count-th is a login
        // success carrying a userId JSON body.
        waitUntil("OnLoginSuccess", () -> UnityPlayer.messages.size() == count);
        assertTrue(UnityPlayer.messages.get(count - 1).startsWith("UnitySendMessage SDK_Object.OnLoginSuccess {\"userId\""));
    }

    /** A passport request made by another client, not this game. */
    private static String fromOtherDevice(String request, String form) throws Exception {
        HttpURLConnection other = (HttpURLConnection) new URL("http://" + NativeManager.getPassportHost() + "/passport/" + request).openConnection();
        // setDoOutput(true) makes this a POST of the form; the "\\A" delimiter matches only the
        // start of input, so next() returns the whole body.
        other.setDoOutput(true);
        other.getOutputStream().write(form.getBytes("UTF-8"));
        return new Scanner(other.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private Cursor lastAccount() {
        Cursor row = new AccountDatabase(game).getLastAccount();
        // Fails the test when no account row is stored, and moves to that row so column() can read
        // it.
        assertTrue(row.moveToFirst());
        return row;
    }

    private static String column(Cursor row, String name) {
        return row.getString(row.getColumnIndex(name));
    }

    @Test
    public void registerByMailLogsInAndStoresTheAccount() {
        AGPNewAccountActivity page = openRegister();
        fillNewAccount(page, "ann@example.com", null, "secret1");
        waitForLogins(1);
        assertTrue(page.isFinishing());
        Cursor row = lastAccount();
        // Account and password are stored encoded with AppUtil.enCode, so the test compares
        // encoded values.
        assertEquals(AppUtil.enCode("ann@example.com"), column(row, "user_account"));
        assertEquals(AppUtil.enCode("secret1"), column(row, "user_password"));
    }

    @Test
    public void aMalformedAddressOrAWrongCodeShowsItsTipAndRegistersNothing() {
        AGPNewAccountActivity page = openRegister();
        type(page, R.id.et_newaccount_input_first, "ann@example");
        page.findViewById(R.id.asmstv_newaccount_get_verifycode).performClick();
        // This is asserted without waiting, so the address check happens on the click itself.
        assertEquals(page.getString(R.string.egls_agp_sys_tip_22), ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_newaccount_input_second, "123456");
        type(page, R.id.et_newaccount_input_third, "secret1");
        // Clearing the toast first means the next assertion passes only if confirm shows the tip
        // again.
        ShadowToast.reset();
        page.findViewById(R.id.btn_newaccount_confirm).performClick();
        assertEquals(page.getString(R.string.egls_agp_sys_tip_22), ShadowToast.getTextOfLatestToast());
        // No code was sent to the malformed address.
        assertNull(server.lastCode("ann@example"));

        fillNewAccount(page, "ann@example.com", "12345", "secret1");
        waitForToast("The verification code is wrong");
        // A wrong code clears the code field, sends nothing to the engine and leaves the page
        // open.
        assertEquals("", ((EditText) page.findViewById(R.id.et_newaccount_input_second)).getText().toString());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theCNPublishmentRegistersByMobileWithAValidIdNumber() {
        startGame();
        // Set after startGame and before openLogin, so the login screens open under area value 1.
        EglsBase.eglsPublishmentArea = 1;
        AGPIndexActivity index = openLogin();
        index.findViewById(R.id.ib_index_channel_egls).performClick();
        AGPAccountLoginActivity login = launchNext(index);
        login.findViewById(R.id.btn_accountlogin_register).performClick();
        AGPNewAccountActivity page = launchNext(login);
        type(page, R.id.et_newaccount_input_fourth, "张三");
        // By the rule in FormatUtil.isValidIDCardNumber, the first 17 digits give a weighted sum
        // of 167, and 167 % 11 = 2 selects check character X, so this number ending in 1 fails.
        type(page, R.id.et_newaccount_input_fifth, "110105194912310021");
        fillNewAccount(page, "13800138000", null, "secret1");
        // The tip is asserted right after fillNewAccount's confirm click.
        assertEquals(page.getString(R.string.egls_agp_sys_tip_65), ShadowToast.getTextOfLatestToast());
        // Only the check character changes, and confirm is pressed again with the same code.
        type(page, R.id.et_newaccount_input_fifth, "11010519491231002X");
        page.findViewById(R.id.btn_newaccount_confirm).performClick();
        waitForLogins(1);
        assertEquals(AppUtil.enCode("13800138000"), column(lastAccount(), "user_account"));
    }

    @Test
    public void aGuestBindsANewPlatformAccount() {
        loginAsGuest();
        // Kept to show that binding leaves the guest's egls_uid unchanged.
        String guestUid = column(lastAccount(), "egls_uid");
        AGPGuestBindActivity bind = launch(new Intent(game, AGPGuestBindActivity.class));
        bind.findViewById(R.id.ib_guestbind_egls).performClick();
        AGPNewAccountActivity page = launchNext(bind);
        fillNewAccount(page, "bob@example.com", null, "secret1");
        waitUntil("bind", page::isFinishing);
        assertEquals("bob@example.com is now bound", ShadowToast.getTextOfLatestToast());
        Cursor row = lastAccount();
        assertEquals("1", column(row, "account_type"));
        assertEquals(AppUtil.enCode("bob@example.com"), column(row, "user_account"));
        assertEquals(guestUid, column(row, "egls_uid"));
        // Both the stored row and AGPHelper2's account info report type "1".
        assertEquals("1", AGPHelper2.getInstance().getAccountInfo().getAccountType());
    }

    private AGPGuestBindActivity bindGoogle() {
        System.setProperty("stub.google.user", "ann");
        AGPGuestBindActivity bind = launch(new Intent(game, AGPGuestBindActivity.class));
        bind.findViewById(R.id.ib_guestbind_google).performClick();
        launchForResult(bind);
        // The wait ends once the passport's last request action is the Google bind, that is, after
        // its answer has come in.
        waitUntil("bind answer", () -> NativeManager.getPassportRequestAction() == Action.Request.BIND_THIRD_GOOGLE.ordinal());
        return bind;
    }

    @Test
    public void aGuestBindsTheGoogleAccountOfTheStandInUser() {
        loginAsGuest();
        AGPGuestBindActivity bind = bindGoogle();
        assertTrue(bind.isFinishing());
        Cursor row = lastAccount();
        assertEquals("2", column(row, "account_type"));
        // channel_uid holds the value set in the stub.google.user property.
        assertEquals("ann", column(row, "channel_uid"));
    }

    @Test
    public void bindingAGoogleAccountThatIsBoundElsewhereShowsTheRepeatTip() throws Exception {
        loginAsGuest();
        // ann has signed in with Google on another device
        assertTrue(fromOtherDevice("login_third_google", "channelToken=token-ann&openId=ann").contains("SUCCESS"));
        // That Google account already has its own passport account from the other client, so the
        // bind is refused.
        AGPGuestBindActivity bind = bindGoogle();
        assertEquals(bind.getString(R.string.egls_agp_sys_tip_31), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // The stored row keeps account_type "0".
        assertEquals("0", column(lastAccount(), "account_type"));
    }

    @Test
    public void theCodeSentToTheMailResetsThePasswordAndClearsTheStoredOne() throws Exception {
        fillNewAccount(openRegister(), "ann@example.com", null, "secret1");
        waitForLogins(1);
        AGPAccountLoginActivity login = launch(new Intent(game, AGPAccountLoginActivity.class));
        login.findViewById(R.id.btn_accountlogin_forget).performClick();
        AGPForgetActivity forget = launchNext(login);
        forget.findViewById(R.id.ib_forget_email).performClick();
        AGPFindActivity find = launchNext(forget);
        type(find, R.id.et_find_account, "ann@example.com");
        // The registration code is still the last one for this address, so the wait compares
        // against it instead of testing for null.
        String registerCode = server.lastCode("ann@example.com");
        find.findViewById(R.id.asmstv_find_verify).performClick();
        waitUntil("reset code", () -> !registerCode.equals(server.lastCode("ann@example.com")));
        String code = server.lastCode("ann@example.com");

        // A wrong code comes first: it must show the error toast, keep the page open and leave the
        // latest dialog closed.
        type(find, R.id.et_find_verify, "12345");
        find.findViewById(R.id.btn_find_confirm).performClick();
        waitForToast("The verification code is wrong");
        assertFalse(find.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(find, R.id.et_find_verify, code);
        find.findViewById(R.id.btn_find_confirm).performClick();
        waitUntil("reset", find::isFinishing);
        // After the reset, the stored password for the account is cleared.
        assertEquals("", column(lastAccount(), "user_password"));
        // the new password came by mail
        String newPassword = server.lastCode("ann@example.com");
        // Logging in as a separate client with the mailed password shows the reset took effect on
        // the server.
        assertTrue(fromOtherDevice("login", "account=ann@example.com&password=" + newPassword).contains("SUCCESS"));
    }
}
