/*
 * Drives the user center for accounts registered over HTTP on the local passport server, covering
 * masked names, mail binding and rebinding, recharge records, password change and expired logins.
 * openUserCenter registers through post, logs in through the account-login page, opens the center
 * from the game's float button, and waits for the account query. passCaptcha and newAddress take
 * AGPInfoBindActivity through its two steps: first the code sent to the bound address, then the
 * new address and its code. Each bind result is handed back to the center, which queries the
 * account again.
 */
package com.norlavex.platform.usercenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.server.PassportServer;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.ralritra.cls.gp.SdkTestCase;
import com.sdk.common.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends SdkTestCase {

    @Test
    public void securityTabShowsTheMaskedNicknameAndTheBoundMailOrTheUnboundText() throws Exception {
        AGPUserCenterActivity center = openUserCenter("mail", "alice@example.com");
        assertEquals("a****@example.com", text(center, R.id.tv_usercenter_nickname));
        assertEquals("a****@example.com", text(center, R.id.asmstv_security_infobind_mail_content));
        EglsBase.eglsPublishmentArea = 1;
        center.findViewById(R.id.asmstv_usercenter_security).performClick();
        // With area 1, the security tab also shows the mobile row, here with the unbind text.
        assertEquals(center.getString(R.string.egls_agp_text_unbind), text(center, R.id.asmstv_security_infobind_mobile_content));
    }

    @Test
    public void bindMailVerifiesTheBoundMobileThenBindsTheNewAddressWithItsCode() throws Exception {
        AGPUserCenterActivity center = openUserCenter("mobile", "13812345678");
        // A mobile number keeps its first three and last four digits, so "13812345678" becomes
        // "138****5678".
        assertEquals("138****5678", text(center, R.id.tv_usercenter_nickname));
        assertEquals(center.getString(R.string.egls_agp_text_unbind), text(center, R.id.asmstv_security_infobind_mail_content));
        center.findViewById(R.id.ib_security_infobind_mail).performClick();
        IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        AGPInfoBindActivity bind = launch(started.intent);
        // Although a mail is being bound, the captcha goes to the bound mobile.
        passCaptcha(bind, "13812345678");

        type(bind, "bob@", "");
        bind.findViewById(R.id.asmstv_infobind_get_verifycode).performClick();
        // "bob@" is not accepted as an address, and requesting a code for it shows tip_22.
        assertEquals(bind.getString(R.string.egls_agp_sys_tip_22), ShadowToast.getTextOfLatestToast());
        type(bind, "bob@example.com", "");
        bind.findViewById(R.id.btn_infobind_submit).performClick();
        // Submitting with an empty code field shows tip_11.
        assertEquals(bind.getString(R.string.egls_agp_sys_tip_11), ShadowToast.getTextOfLatestToast());

        newAddress(center, started, bind, "bob@example.com");
        // The masked mail appears only after the center queries the account again, following the
        // bind result.
        waitUntil("re-query", () -> text(center, R.id.asmstv_security_infobind_mail_content).equals("b****@example.com"));
    }

    @Test
    public void rebindSendsTheCaptchaToTheOldMailThenReplacesItWithTheNewOne() throws Exception {
        AGPUserCenterActivity center = openUserCenter("mail", "alice@example.com");
        center.findViewById(R.id.ib_security_infobind_mail).performClick();
        IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        AGPInfoBindActivity bind = launch(started.intent);
        passCaptcha(bind, "alice@example.com");
        // Rebinding sends the first captcha to the old mail, then binds the new one.
        newAddress(center, started, bind, "carol@example.com");
        waitUntil("re-query", () -> text(center, R.id.asmstv_security_infobind_mail_content).equals("c****@example.com"));
        // the stored login name follows the new mail
        AccountDatabase db = new AccountDatabase(center);
        Cursor last = db.getLastAccount();
        last.moveToFirst();
        // The local account database stores the login name encoded with AppUtil.enCode, so the
        // comparison uses the same encoding.
        assertEquals(AppUtil.enCode("carol@example.com"), last.getString(last.getColumnIndex("user_account")));
        last.close();
        db.close();
    }

    @Test
    public void rechargeTabShowsTheNoRecordsTipThenTheAccountsOrders() throws Exception {
        AGPUserCenterActivity center = openUserCenter("mail", "alice@example.com");
        View recharge = center.findViewById(R.id.asmstv_usercenter_rechargerecord);
        recharge.performClick();
        // With no orders yet, the recharge tab only toasts tip_59.
        waitUntil("no-records tip", () -> center.getString(R.string.egls_agp_sys_tip_59).equals(ShadowToast.getTextOfLatestToast()));
        NativeManager.googlePay("gem_60", "60", "cp");
        // A successful googlePay call leaves a pay result that starts with the EGLS order id.
        waitUntil("order", () -> NativeManager.getPayResult().startsWith("EGLS"));
        recharge.performClick();
        ListView list = center.findViewById(R.id.lv_rechargerecord_list);
        waitUntil("records", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row is the order id, two single-word fields, the amount 60 and the status unpaid,
        // separated as in the pattern.
        assertTrue(((TextView) row).getText().toString().matches(NativeManager.getPayResult() + "  \\S+ \\S+  60  unpaid"));
    }

    @Test
    public void modifyOpensTheChangePasswordScreenAndContactDialsTheServiceNumberOnCN() throws Exception {
        AGPUserCenterActivity center = openUserCenter("mail", "alice@example.com");
        center.findViewById(R.id.ib_usercenter_bottommodify).performClick();
        Intent modify = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(AGPModifyActivity.class.getName(), modify.getComponent().getClassName());
        // The modify screen receives the account in its encoded form under userAccount.
        assertEquals(AppUtil.enCode("alice@example.com"), modify.getStringExtra("userAccount"));
        EglsBase.eglsPublishmentArea = 1;
        center.findViewById(R.id.asmstv_usercenter_rechargerecord).performClick();
        center.findViewById(R.id.ib_usercenter_bottomcontact).performClick();
        Intent dial = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // With area 1, the contact button starts a dial intent for the service number.
        assertEquals("tel:4000000000", dial.getDataString());
        // a changed password ends the session: the engine is logged out and the user center closes
        shadowOf(center).receiveResult(modify, Action.Client.MODIFY_PASSWORD_SUCCESS.ordinal(), null);
        assertTrue(center.isFinishing());
        assertEquals("UnitySendMessage SDK_Object.OnLogout ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void anExpiredLoginFoundByTheAccountQueryLogsTheEngineOut() throws Exception {
        openUserCenter("mail", "alice@example.com");
        // the stand-in forgets its tokens when it restarts
        server.stop();
        // The port is taken from the "host:port" passport host, so the restarted server answers at
        // the same address.
        server = PassportServer.start(Integer.parseInt(NativeManager.getPassportHost().split(":")[1]));
        floatButton().performClick();
        // Opening the center makes it query the account, and the restarted server rejects the old
        // token.
        launchNext(game);
        waitUntil("logout", () -> UnityPlayer.messages.contains("UnitySendMessage SDK_Object.OnLogout "));
        // The expiry is also shown to the user as a toast.
        assertEquals("The login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    /** Sends the captcha to the bound address shown (masked) and enters it; the new-address step opens. */
    private void passCaptcha(AGPInfoBindActivity bind, String bound) {
        // The previous code is saved so the wait can tell when a new one arrives. String.valueOf
        // turns a null code into "null", which does not crash.
        String old = server.lastCode(bound);
        bind.findViewById(R.id.asmstv_infobind_get_verifycode).performClick();
        waitUntil("captcha", () -> !String.valueOf(server.lastCode(bound)).equals(old));
        waitUntil("captcha sent tip", () -> ("The verification code has been sent to " + bound).equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code is chosen to always differ from the real one: "111111" if the real code
        // is "000000", otherwise "000000".
        type(bind, null, "000000".equals(server.lastCode(bound)) ? "111111" : "000000");
        bind.findViewById(R.id.btn_infobind_submit).performClick();
        waitUntil("wrong captcha", () -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, null, server.lastCode(bound));
        bind.findViewById(R.id.btn_infobind_submit).performClick();
        // The first input becomes enabled only after the captcha is accepted, and that marks the
        // new-address step.
        waitUntil("captcha validated", () -> bind.findViewById(R.id.et_infobind_input_first).isEnabled());
    }

    /** Enters the new address and its code; the bind screen closes and its result goes back to the user center. */
    private void newAddress(AGPUserCenterActivity center, IntentForResult started, AGPInfoBindActivity bind, String mail) {
        type(bind, mail, "");
        bind.findViewById(R.id.asmstv_infobind_get_verifycode).performClick();
        waitUntil("bind code", () -> server.lastCode(mail) != null);
        type(bind, mail, server.lastCode(mail));
        bind.findViewById(R.id.btn_infobind_submit).performClick();
        // The bind screen finishes on success. Its result code is then relayed with null data.
        waitUntil("bind", bind::isFinishing);
        shadowOf(center).receiveResult(started.intent, shadowOf(bind).getResultCode(), null);
    }

    private static void type(AGPInfoBindActivity bind, String first, String second) {
        // A null first argument leaves the address field as it is and sets only the code field.
        if (first != null) {
            ((TextView) bind.findViewById(R.id.et_infobind_input_first)).setText(first);
        }
        ((TextView) bind.findViewById(R.id.et_infobind_input_second)).setText(second);
    }

    /** Registers an account on the stand-in as its register page would, then logs it in from the index. */
    private AGPUserCenterActivity openUserCenter(String kind, String target) throws Exception {
        startGame();
        // The kind selects the endpoint pair, for example "mail" uses send_mail_register_auth_code
        // and then register_mail.
        post("send_" + kind + "_register_auth_code", "target=" + target);
        post("register_" + kind, "account=" + target + "&password=secret1&authCode=" + server.lastCode(target));
        AGPIndexActivity index = openLogin();
        index.findViewById(R.id.btn_index_account_login).performClick();
        AGPAccountLoginActivity login = launchNext(index);
        ((TextView) login.findViewById(R.id.et_accountlogin_username)).setText(target);
        ((TextView) login.findViewById(R.id.et_accountlogin_password)).setText("secret1");
        login.findViewById(R.id.btn_accountlogin_submit).performClick();
        waitUntil("login", () -> NativeManager.isLogin() && !UnityPlayer.messages.isEmpty());
        // SendPlayerInfo with eventType 0 is sent before the float button is looked up.
        SDKManager.getInstance().SendPlayerInfo("{\"eventType\":0}");
        floatButton().performClick();
        AGPUserCenterActivity center = launchNext(game);
        // The mail row is empty until the account query answers. Both the masked-mail and the
        // unbind text count as an answer.
        waitUntil("account query", () -> !text(center, R.id.asmstv_security_infobind_mail_content).isEmpty());
        return center;
    }

    private Button floatButton() {
        // Idling the main looper runs any posted work that adds the float button before the
        // search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Only direct children of the content view are searched, and a match must be a visible
        // Button whose text is egls_agp_float_menu.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && child.getVisibility() == View.VISIBLE
                    && ((Button) child).getText().toString().equals(game.getString(R.string.egls_agp_float_menu))) {
                return (Button) child;
            }
        }
        throw new AssertionError("no float button shown");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void post(String request, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form as its UTF-8 body.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + NativeManager.getPassportHost() + "/passport/" + request).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Reading the response code sends the request. Any status other than 200 fails the test
        // before the login steps.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
