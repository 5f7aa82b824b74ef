/*
 * Robolectric tests drive the SDK's login screens on top of the game activity and judge each
 * outcome from outside. They check the OnLoginSuccess, OnLoginFailed and OnLogout messages
 * recorded in UnityPlayer.messages, the rows AccountDatabase keeps, toasts and which activity
 * starts next. A typical test opens the index once init's campaign request is answered, clicks a
 * channel or fills the account form, then waits for the engine's message. Accounts are registered
 * and queried by posting straight to the passport host, so the server's record for a token can be
 * compared with what the SDK reported.
 */
package com.norlavex.platform.account;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.server.PassportServer;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.ralritra.cls.gp.SdkTestCase;
import com.sdk.common.SDKManager;
import com.sdk.common.TrackEventType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestCase {

    /**
     * A guest login is checked in four places: the engine gets an account whose server-side name
     * starts with "guest", the last AppsFlyer event ends with that name, the database's last
     * account has type "0" and the reported token, and the welcome banner appears on the game.
     */
    @Test
    public void guestLoginReachesTheEngineStoresTheAccountAndShowsTheBanner() throws Exception {
        loginAsGuest();
        JSONObject success = lastLoginSuccess();
        String name = accountOf(success).getString("account");
        assertTrue(name.startsWith("guest"));
        // The closing brace right after the name means the account must be the last entry in the
        // event's text.
        assertTrue(AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1).contains("eglsAccount=" + name + "}"));
        AccountDatabase db = new AccountDatabase(game);
        Cursor last = db.getLastAccount();
        assertTrue(last.moveToFirst());
        assertEquals("0", last.getString(last.getColumnIndex("account_type")));
        assertEquals(success.getString("token"), last.getString(last.getColumnIndex("egls_token")));
        last.close();
        db.close();
        String welcome = game.getString(R.string.egls_agp_sys_tip_72);
        // The banner is matched by its exact text, so tip 72 and the guest text must be joined
        // with nothing between them.
        assertNotNull(onGame(welcome + game.getString(R.string.egls_agp_text_guest)));
    }

    @Test
    public void platformAccountLogsInWithNameAndPassword() throws Exception {
        AGPAccountLoginActivity form = openAccountLogin();
        register("ann@example.com", "secret1");
        submit(form, "ann@ex ample.com", "secret1");
        waitUntil("account login", () -> lastLoginSuccess() != null);
        // A successful submit finishes the form.
        assertTrue(form.isFinishing());
        assertEquals("ann@example.com", accountOf(lastLoginSuccess()).getString("account"));
    }

    /**
     * Each empty field is refused before any request: an empty name gives tip 1 and an empty
     * password tip 2, no dialog is opened and the form stays open.
     */
    @Test
    public void anEmptyNameOrPasswordShowsItsTipAndSendsNothing() {
        AGPAccountLoginActivity form = openAccountLogin();
        submit(form, "", "secret1");
        assertEquals(form.getString(R.string.egls_agp_sys_tip_1), ShadowToast.getTextOfLatestToast());
        submit(form, "ann@example.com", "");
        assertEquals(form.getString(R.string.egls_agp_sys_tip_2), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndNoLogin() throws Exception {
        AGPAccountLoginActivity form = openAccountLogin();
        register("bob@example.com", "secret1");
        submit(form, "bob@example.com", "wrong");
        waitUntil("the answer", () -> form.isFinishing());
        // The toast shows the text of the server's reply, not a string resource.
        assertEquals("The account or password is wrong", ShadowToast.getTextOfLatestToast());
        // A failed submit finishes the form and starts a fresh account login form in its place.
        assertEquals(AGPAccountLoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNull(lastLoginSuccess());
        assertFalse(NativeManager.isLogin());
    }

    @Test
    public void closingTheIndexSendsOnLoginFailed() {
        AGPIndexActivity index = startAtIndex();
        index.findViewById(R.id.ib_index_close).performClick();
        assertTrue(index.isFinishing());
        // OnLoginFailed is sent with an empty payload, so the message ends with the prefix's
        // trailing space.
        assertEquals("UnitySendMessage SDK_Object.OnLoginFailed ", lastMessage());
    }

    @Test
    public void inAutoModeTheStoredAccountLogsInWithoutAScreen() throws Exception {
        loginAsGuest();
        String guest = lastLoginSuccess().getString("userId");
        // Clearing the messages lets lastLoginSuccess below find only the automatic login, not the
        // earlier guest one.
        UnityPlayer.messages.clear();
        AGPLoggedinActivity loggedin = openLogin();
        // In auto mode the stored-account frame stays hidden while the stored account logs in.
        assertEquals(View.GONE, loggedin.findViewById(R.id.cl_loggedin_frame).getVisibility());
        waitUntil("auto login", () -> lastLoginSuccess() != null);
        assertEquals(guest, lastLoginSuccess().getString("userId"));
        assertTrue(loggedin.isFinishing());
        AccountDatabase db = new AccountDatabase(game);
        Cursor all = db.getAllAccounts();
        // One row means logging the same stored account in again updates it and adds no second
        // row.
        assertEquals(1, all.getCount());
        all.close();
        db.close();
    }

    @Test
    public void aStoredPlatformAccountWithoutItsPasswordAsksForIt() throws Exception {
        AGPAccountLoginActivity form = openAccountLogin();
        register("dee@example.com", "secret1");
        submit(form, "dee@example.com", "secret1");
        waitUntil("account login", () -> lastLoginSuccess() != null);
        AccountDatabase db = new AccountDatabase(game);
        // Emptying user_password leaves the stored platform account without a password; the login
        // entry then shows tip 9, starts the account form and finishes.
        db.updateAccount("user_password", "");
        db.close();
        AGPLoggedinActivity loggedin = openLogin();
        assertEquals(game.getString(R.string.egls_agp_sys_tip_9), ShadowToast.getTextOfLatestToast());
        assertEquals(AGPAccountLoginActivity.class.getName(), shadowOf(loggedin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedin.isFinishing());
    }

    @Test
    public void withTheServerUnreachableTheGuestLoginShowsTheNetworkTipAndLogsInNothing() throws Exception {
        AGPIndexActivity index = startAtIndex();
        // The server stops only after the index is open, so init has finished and only the guest
        // click meets the dead connection.
        server.stop();
        index.findViewById(R.id.ib_index_guest_login).performClick();
        waitUntil("the network tip", () -> index.getString(R.string.egls_agp_sys_tip_5).equals(ShadowToast.getTextOfLatestToast()));
        assertNoLogin(index);
    }

    @Test
    public void theChannelListAndTheStoredAccountPickerLogInAnotherAccount() throws Exception {
        AGPAccountLoginActivity form = openAccountLogin();
        register("cy@example.com", "secret1");
        submit(form, "cy@example.com", "secret1");
        waitUntil("account login", () -> lastLoginSuccess() != null);
        String platform = lastLoginSuccess().getString("userId");

        AGPLoggedinActivity loggedin = switchAccount();
        loggedin.findViewById(R.id.btn_loggedin_channel).performClick();
        // With stub.google.user set to "gina", the Google sign-in started from the loggedin screen
        // ends in an account whose name starts with "google".
        System.setProperty("stub.google.user", "gina");
        loggedin.findViewById(R.id.ib_loggedin_channel_google).performClick();
        launchForResult(loggedin);
        waitUntil("google login", () -> loggedin.isFinishing());
        assertTrue(accountOf(lastLoginSuccess()).getString("account").startsWith("google"));

        AGPLoggedinActivity again = switchAccount();
        again.findViewById(R.id.btn_loggedin_channel).performClick();
        again.findViewById(R.id.ib_loggedin_channel_egls).performClick();
        ShadowActivity.IntentForResult started = shadowOf(again).getNextStartedActivityForResult();
        AGPExistAccountActivity picker = launch(started.intent);
        ListView rows = picker.findViewById(R.id.lv_existaccount_table);
        // The picker lists two stored accounts: the later Google login "gina" first, then the
        // platform mail, masked by FormatUtil.hideEmail.
        assertEquals(2, rows.getCount());
        assertEquals("gina", ((TextView) rows.getAdapter().getView(0, null, rows)).getText());
        assertEquals(FormatUtil.hideEmail("cy@example.com"), ((TextView) rows.getAdapter().getView(1, null, rows)).getText());
        shadowOf(rows).performItemClick(1);
        // Clicking row 1 sets the picker's result, which is then handed by hand to the request the
        // loggedin screen started; the login that follows must carry the platform account's
        // userId.
        shadowOf(again).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil("picked account login", () -> again.isFinishing());
        assertEquals(platform, lastLoginSuccess().getString("userId"));
    }

    /**
     * The first attempt, with no stub.google.user set, must log in nothing and leave the index
     * open; the second, with "gina", logs in an account named from "google".
     */
    @Test
    public void googleSignInLogsInAChannelAccountAndItsCancelLogsInNothing() throws Exception {
        AGPIndexActivity index = startAtIndex();
        index.findViewById(R.id.ib_index_channel_google).performClick();
        launchForResult(index);
        assertNoLogin(index);
        System.setProperty("stub.google.user", "gina");
        index.findViewById(R.id.ib_index_channel_google).performClick();
        launchForResult(index);
        assertChannelLogin(index, "google");
    }

    @Test
    public void facebookSignInLogsInAChannelAccountAndItsCancelLogsInNothing() throws Exception {
        AGPIndexActivity index = startAtIndex();
        index.findViewById(R.id.ib_index_channel_facebook).performClick();
        // Unlike the Google flow, the screen the Facebook button starts is opened with launchNext
        // before launchForResult runs on it.
        launchForResult(launchNext(index));
        assertNoLogin(index);
        System.setProperty("stub.facebook.user", "fay");
        index.findViewById(R.id.ib_index_channel_facebook).performClick();
        launchForResult(launchNext(index));
        assertChannelLogin(index, "facebook");
    }

    @Test
    public void weChatSignInOnTheCnPublishmentLogsInAChannelAccountAndItsCancelLogsInNothing() throws Exception {
        AGPIndexActivity index = startAtCnIndex();
        View weChat = index.findViewById(R.id.ib_index_channel_wechat);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        // The WeChat sign-in screen is started through the application, so it is taken from the
        // application's shadow and not from the index's.
        System.setProperty("stub.wechat.installed", "true");
        weChat.performClick();
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNoLogin(index);
        System.setProperty("stub.wechat.user", "wendy");
        weChat.performClick();
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // WeChat account names are expected to start with "we_chat", with an underscore.
        assertChannelLogin(index, "we_chat");
    }

    @Test
    public void qqSignInOnTheCnPublishmentLogsInAChannelAccountAndItsCancelLogsInNothing() throws Exception {
        AGPIndexActivity index = startAtCnIndex();
        View qq = index.findViewById(R.id.ib_index_channel_qq);
        assertEquals(View.VISIBLE, qq.getVisibility());
        qq.performClick();
        launchForResult(index);
        assertNoLogin(index);
        System.setProperty("stub.qq.user", "quinn");
        qq.performClick();
        launchForResult(index);
        assertChannelLogin(index, "qq");
    }

    @Test
    public void aTokenFailureReportedByTheServerLogsTheGameOut() throws Exception {
        loginAsGuest();
        // The engine reports a login event, such as {"eventType":N} where N is
        // TrackEventType.Login's ordinal, before the server is replaced.
        SDKManager.getInstance().SendPlayerInfo("{\"eventType\":" + TrackEventType.Login.ordinal() + "}");
        server.stop();
        // The passport host is "name:port"; split(":")[1] takes the port, so the newly started
        // server listens where the SDK already points.
        server = PassportServer.start(Integer.parseInt(NativeManager.getPassportHost().split(":")[1]));
        // Opening the float menu's next screen makes a request with the guest's token; the test
        // passes once OnLogout with an empty payload is the newest message.
        onGame(game.getString(R.string.egls_agp_float_menu)).performClick();
        launchNext(game);
        waitUntil("logout", () -> lastMessage().equals("UnitySendMessage SDK_Object.OnLogout "));
    }

    /** The index, once the init's last request (the campaign data) is answered. */
    private AGPIndexActivity startAtIndex() {
        startGame();
        waitUntil("campaign data", () -> NativeManager.getPassportRequestAction() == Action.Request.SDK_ACTIVITY.ordinal());
        return openLogin();
    }

    /** The CN publishment, with the channel switches AGPHelper.init sets for it. */
    private AGPIndexActivity startAtCnIndex() {
        startGame();
        EglsBase.eglsPublishmentArea = 1;
        AGPHelper.init("", () -> { });
        return openLogin();
    }

    /** The banner's switch button: the login entry opens with the stored-account screen shown. */
    private AGPLoggedinActivity switchAccount() {
        onGame(game.getString(R.string.egls_agp_banner_switch)).performClick();
        AGPLoggedinActivity loggedin = launchNext(game);
        // A visible cl_loggedin_frame tells this entry apart from auto login, where the frame is
        // GONE.
        assertEquals(View.VISIBLE, loggedin.findViewById(R.id.cl_loggedin_frame).getVisibility());
        return loggedin;
    }

    /**
     * Running everything queued on the main looper first lets a late login show up before the
     * checks for no OnLoginSuccess and an index still open.
     */
    private void assertNoLogin(AGPIndexActivity index) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(lastLoginSuccess());
        assertFalse(index.isFinishing());
    }

    private void assertChannelLogin(AGPIndexActivity index, String channel) throws Exception {
        waitUntil(channel + " login", () -> lastLoginSuccess() != null);
        assertTrue(accountOf(lastLoginSuccess()).getString("account").startsWith(channel));
        assertTrue(index.isFinishing());
    }

    /**
     * The account login button on the index starts the form, which launchNext opens.
     */
    private AGPAccountLoginActivity openAccountLogin() {
        AGPIndexActivity index = startAtIndex();
        index.findViewById(R.id.btn_index_account_login).performClick();
        return launchNext(index);
    }

    /**
     * Setting both fields before the click lets the empty-field cases use the same helper.
     */
    private static void submit(AGPAccountLoginActivity form, String name, String password) {
        ((EditText) form.findViewById(R.id.et_accountlogin_username)).setText(name);
        ((EditText) form.findViewById(R.id.et_accountlogin_password)).setText(password);
        form.findViewById(R.id.btn_accountlogin_submit).performClick();
    }

    private static String lastMessage() {
        // Returns the newest engine message; with no messages recorded, get(-1) throws
        // IndexOutOfBoundsException.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The last OnLoginSuccess the engine got, or null. */
    private static JSONObject lastLoginSuccess() throws Exception {
        String prefix = "UnitySendMessage SDK_Object.OnLoginSuccess ";
        // Scanning from newest to oldest makes the latest login win; the text after the prefix
        // must parse as JSON.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i).startsWith(prefix)) {
                return new JSONObject(UnityPlayer.messages.get(i).substring(prefix.length()));
            }
        }
        return null;
    }

    /** The view the SDK put on the game activity that shows the text, or null. */
    private View onGame(String text) {
        // Idling the main looper first attaches the views the SDK posted, so the search can see
        // them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return find((ViewGroup) game.findViewById(android.R.id.content), text);
    }

    /**
     * Depth-first search: a child group's subtree is searched before the child itself is compared,
     * and the first match in child order is returned; only TextViews are compared by text.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null || child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return found != null ? found : child;
            }
        }
        return null;
    }

    /** The server's account of a login's token; its id is the login's userId. */
    private static JSONObject accountOf(JSONObject loginSuccess) throws Exception {
        JSONObject account = post("query_account", "token", loginSuccess.getString("token"));
        // Each use of this helper also checks that the server's accountId equals the userId the
        // SDK reported.
        assertEquals(account.getString("accountId"), loginSuccess.getString("userId"));
        return account;
    }

    /** Registers a mail account on the stand-in as the register screen would. */
    private void register(String mail, String password) throws Exception {
        // The mail auth code is requested first, then read back with server.lastCode and sent with
        // the registration; any reply code other than "SUCCESS" fails the test.
        post("send_mail_register_auth_code", "target", mail);
        JSONObject reply = post("register_mail", "account", mail, "password", password, "authCode", server.lastCode(mail));
        assertEquals("SUCCESS", reply.getString("code"));
    }

    /** A form post to the passport host the SDK uses. */
    private static JSONObject post(String request, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Params are name, value pairs: ("target", "a b") gives "target=a+b", and each pair after
        // the first is joined with "&"; an odd count throws ArrayIndexOutOfBoundsException at
        // params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + NativeManager.getPassportHost() + "/passport/" + request).openConnection();
        // setDoOutput makes HttpURLConnection send the body below as a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws IOException on an HTTP error status, so a failing request ends the
        // test instead of returning JSON.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1, then decodes the whole reply as UTF-8
        // JSON.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
