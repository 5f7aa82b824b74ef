/*
 * Runs the engine's Pay call through each pay channel and checks what reaches the engine, the pay
 * center and the tracking libraries. The pay helper clears the recorded messages and events, sends
 * the order JSON through SDKManager, and returns the pay screen the game starts. runForResult then
 * plays the store screen started for a result and returns its result to the pay screen. Tests
 * switch the static channel, area and paid flags on EglsBase, InAppBillingService and
 * PassportServer. The @After method resets the paid flags because static state outlives each test
 * instance.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.gash.sdk.GashPayActivity;
import com.igaworks.IgawCommon;
import com.mycard.sdk.MyCardPayActivity;
import com.norlavex.agp.R;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.server.PassportServer;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.onestore.extern.iap.InAppPurchaseService;
import com.onestore.extern.iap.PurchaseActivity;
import com.ralritra.cls.gp.SdkTestCase;
import com.sdk.common.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestCase {

    @After
    public void unpaid() {
        if (game != null) {
            // Only a started game has bound store services, so a test that failed before startGame
            // skips this step.
            SDKManager.getInstance().OnActivityDestroy(); // the game ends: store services unbind
        }
        // Both paid flags go back to false, so every test starts with the store and the server
        // treating orders as unpaid.
        InAppBillingService.paid = false;
        PassportServer.paid = false;
    }

    /** The engine's Pay (price in cents); returns the pay screen it opens. */
    private AGPChannelPayActivity pay(int price, int count) {
        // Clearing the three recorders first means the anyMatch checks later only see this
        // payment. Earlier tests in the same process would otherwise leave entries behind.
        UnityPlayer.messages.clear();
        AppsFlyerLib.events.clear();
        IgawCommon.events.clear();
        // The price is in cents: 15000 becomes the revenue 150 and the amount "150.0" checked
        // below. Count 2 is used by the tests that expect the MyCard web page.
        SDKManager.getInstance().Pay("{\"price\":" + price + ",\"sdkCommodityId\":\"gem_150\",\"commodityName\":\"150 gems\",\"customStr\":\"role1-\",\"count\":" + count + "}");
        return launchNext(game);
    }

    /** Waits for the screen the host starts for result, runs it to its end and hands its result back. */
    private Activity runForResult(final Activity host) {
        // the newest start comes first; a plain start has request code -1
        waitUntil("screen for result", () -> {
            ShadowActivity.IntentForResult next = shadowOf(host).peekNextStartedActivityForResult();
            return next != null && next.requestCode >= 0;
        });
        // The peek above found the entry, so this call removes that same entry.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        final Activity screen = launch(started.intent);
        // The result code and data are read only after the screen finishes, because before that
        // they may not be set.
        waitUntil("screen result", screen::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private void waitForEngine(final String message) {
        // Engine messages look like "UnitySendMessage SDK_Object.OnPayFailed", so the match is on
        // "." followed by the name.
        waitUntil(message, () -> UnityPlayer.messages.stream().anyMatch(m -> m.contains("." + message)));
    }

    @Test
    public void googlePlayUnpaidReportsPayFailed() {
        loginAsGuest();
        AGPChannelPayActivity payScreen = pay(15000, 1);
        runForResult(payScreen);
        waitForEngine("OnPayFailed");
        assertTrue(payScreen.isFinishing());
        // The order id the pay flow saved under eglsOrderId in shared preferences is looked up on
        // the server, which still has it unpaid.
        assertEquals("unpaid", server.orderStatus(FileUtil.getSPString(payScreen, "eglsOrderId", "")));
    }

    @Test
    public void googlePlayPaidIsNotifiedToThePayCenterAndReportsPaySuccess() {
        InAppBillingService.paid = true;
        loginAsGuest();
        AGPChannelPayActivity payScreen = pay(15000, 1);
        runForResult(payScreen);
        waitForEngine("OnPaySuccess");
        String orderId = FileUtil.getSPString(payScreen, "eglsOrderId", "");
        assertEquals("paid", server.orderStatus(orderId));
        // AppsFlyer gets an af_purchase event with revenue 150 (15000 cents) that carries the
        // order id.
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> e.contains("af_purchase") && e.contains("af_revenue=150") && e.contains(orderId)));
        // The IGAW event carries customStr "role1-" and the commodity id, the name and the price
        // in units.
        assertTrue(IgawCommon.events.stream().anyMatch(e -> e.contains("purchase role1-") && e.contains("gem_150 150 gems 150.0")));
    }

    @Test
    public void googlePlayFinishesAPurchaseLeftUnconsumedAndKeepsItsThreadsFree() throws Exception {
        loginAsGuest();
        AGPChannelPayActivity payScreen = pay(15000, 1);
        runForResult(payScreen);
        // The first, unpaid run leaves an order on the server whose id is reused below as the
        // purchase payload.
        waitForEngine("OnPayFailed");
        String orderId = FileUtil.getSPString(payScreen, "eglsOrderId", "");
        GooglePlayHelper googlePlay = AGSManager.getGooglePlayHelper();
        googlePlay.checkUnFinishedPurchase(); // sets billing up; nothing is owned yet
        waitUntil("billing set up", () -> googlePlay.getIabHelper().getSetupDone());
        // paid in the store, but the game stopped before the purchase was consumed
        InAppBillingService.paid = true;
        // buy records an owned purchase for gem_150 with the order id as its payload, which is
        // what checkUnFinishedPurchase finds next.
        InAppBillingService.buy(game.getPackageName(), "gem_150", orderId);
        googlePlay.checkUnFinishedPurchase();
        // Finding the owned purchase results in the order being marked paid on the server.
        waitUntil("order paid", () -> "paid".equals(server.orderStatus(orderId)));
        for (int i = 0; i < 5; i++) {
            googlePlay.checkUnFinishedPurchase();
        }
        // An empty task submitted to AGSHelper's fixed executor must finish within ten seconds. If
        // the repeated checks above left every pool thread busy, get would throw TimeoutException
        // and the test would fail.
        AGSHelper.getInstance().getFixedExecutorService().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void myCardWebOpensTheServersMyCardPageInTheBrowser() {
        loginAsGuest();
        final AGPChannelPayActivity payScreen = pay(15000, 2);
        // The pay screen starts the browser with a plain start, not for a result, so the
        // plain-start queue is polled.
        waitUntil("browser", () -> shadowOf(payScreen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(payScreen).getNextStartedActivity();
        assertEquals(AGPBrowserAcitivity.class.getName(), browser.getComponent().getClassName());
        String url = browser.getStringExtra("url");
        // The URL is passed as the assertion message so a mismatch shows it.
        assertTrue(url, url.startsWith("http://" + NativeManager.getPassportHost() + "/paycenter/mycard/web?order=EGLS"));
        // Everything after the first '=' is the order id, for example "...web?order=EGLS123" gives
        // "EGLS123". This assumes the query has no other '=' before it.
        assertEquals("unpaid", server.orderStatus(url.substring(url.indexOf('=') + 1)));
        // The pay screen finishes as soon as it hands over to the browser.
        assertTrue(payScreen.isFinishing());
        AGPBrowserAcitivity page = launch(browser);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_browser)).getLastLoadedUrl());
    }

    @Test
    public void myCardWebOutsideTaiwanClosesThePayScreenWithoutAnOrder() {
        loginAsGuest();
        // This area value is set before Pay and makes the MyCard web path close with no order.
        EglsBase.eglsPublishmentArea = 3;
        AGPChannelPayActivity payScreen = pay(15000, 2);
        assertClosedWithoutAnOrder(payScreen);
    }

    private static void assertClosedWithoutAnOrder(Activity payScreen) {
        assertTrue(payScreen.isFinishing());
        // The wall-clock wait gives any asynchronous pay request about one second to go out before
        // the checks.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > end);
        // The last passport request must be neither the Google nor the MyCard request, and no
        // screen may have been started.
        int lastRequest = NativeManager.getPassportRequestAction();
        assertNotEquals(Action.Request.GOOGLE.ordinal(), lastRequest);
        assertNotEquals(Action.Request.MYCARD.ordinal(), lastRequest);
        assertNull(shadowOf(payScreen).peekNextStartedActivity());
    }

    /** A store channel set after the start: the pay reaches the store's screen, which answers unpaid. */
    private void storePayFails(int payChannel, Class<? extends Activity> store) {
        loginAsGuest();
        EglsBase.eglsPayChannel = payChannel;
        // initSDK runs again after the channel is changed, and the pay then reaches the store
        // screen whose class is checked.
        AGSManager.initSDK(game);
        AGPChannelPayActivity payScreen = pay(15000, 1);
        // The class of the screen started for a result shows which store the channel chose, for
        // example channel 3 gives MyCardPayActivity.
        assertEquals(store, runForResult(payScreen).getClass());
        waitForEngine("OnPayFailed");
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void myCardUnpaidReportsPayFailed() {
        storePayFails(3, MyCardPayActivity.class);
    }

    @Test
    public void gashUnpaidReportsPayFailed() {
        storePayFails(5, GashPayActivity.class);
    }

    @Test
    public void oneStoreUnpaidReportsPayFailed() {
        ComponentName cn = new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService");
        // Registering the service component and its action filter lets the ONE store service be
        // resolved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(cn, new IntentFilter("com.onestore.extern.iap.InAppPurchaseService.ACTION"));
        // bindService for that component gets the binder from InAppPurchaseService.onBind, so the
        // store connects and the pay reaches PurchaseActivity.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn, new InAppPurchaseService().onBind(null));
        storePayFails(4, PurchaseActivity.class);
    }

    @Test
    public void oneStoreNotInstalledTellsTheUserAndReportsPayFailed() {
        loginAsGuest();
        EglsBase.eglsPayChannel = 4;
        AGSManager.initSDK(game);
        // Without the service, initSDK already shows this toast. The later pay then reports
        // OnPayFailed and never starts the store screen.
        assertEquals("Install or update ONE store to pay.", ShadowToast.getTextOfLatestToast());
        AGPChannelPayActivity payScreen = pay(15000, 1);
        waitForEngine("OnPayFailed");
        assertTrue(payScreen.isFinishing());
    }

    /** The platform's own channel in CN: the pay screen with its amount and card buttons. */
    private AGPChannelPayActivity eglsPay(int price) {
        loginAsGuest();
        // Area 1 together with channel 1 selects the platform's own pay screen with the amount and
        // card buttons.
        EglsBase.eglsPublishmentArea = 1;
        EglsBase.eglsPayChannel = 1;
        return pay(price, 1);
    }

    private static int image(Activity screen, int id) {
        // getCreatedFromResId gives the drawable resource behind each button, so the card images
        // can be compared by id.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eglsPayScreenShowsTheAmountAndTheCardsForItsDenomination() {
        AGPChannelPayActivity payScreen = eglsPay(1000);
        // 1000 cents is shown as "CNY 10".
        assertEquals("CNY 10", ((TextView) payScreen.findViewById(R.id.tv_payment_amount)).getText().toString());
        assertEquals(R.drawable.ts_09, image(payScreen, R.id.ib_payment_mobile));
        assertEquals(R.drawable.ts_15, image(payScreen, R.id.ib_payment_unicom));
        assertEquals(R.drawable.ts_12, image(payScreen, R.id.ib_payment_telecom));
        assertEquals(R.drawable.ts_06, image(payScreen, R.id.ib_payment_jcard));
        payScreen.findViewById(R.id.ib_payment_unicom).performClick();
        // For this amount, tapping the unicom card only shows tip_44 and opens no card screen.
        assertEquals(payScreen.getString(R.string.egls_agp_sys_tip_44), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eglsPayAlipayUnpaidReportsPayFailed() {
        AGPChannelPayActivity payScreen = eglsPay(1000);
        payScreen.findViewById(R.id.ib_payment_alipay).performClick();
        waitForEngine("OnPayFailed");
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void eglsPayCardChecksTheNumberThenShowsTheServersUnpaidAnswer() {
        AGPChannelPayActivity payScreen = eglsPay(1000);
        payScreen.findViewById(R.id.ib_payment_mobile).performClick();
        AGPCardPayActivity card = launchNext(payScreen);
        card.findViewById(R.id.btn_cardpay_submit).performClick();
        // Submitting an empty number is refused locally with tip_46.
        assertEquals(card.getString(R.string.egls_agp_sys_tip_46), ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.et_cardpay_number)).setText("1234567890");
        ((EditText) card.findViewById(R.id.et_cardpay_password)).setText("0987654321");
        card.findViewById(R.id.btn_cardpay_submit).performClick();
        // The server's answer arrives asynchronously and is shown in an AlertDialog, so the test
        // waits for one.
        waitUntil("card result", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("unpaid"));
        // The pattern matches the whole message and keeps "EGLS" followed by 18 digits, which is
        // the order id the server is then asked about.
        String orderId = message.replaceAll(".*(EGLS\\d{18}).*", "$1");
        assertEquals("unpaid", server.orderStatus(orderId));
    }

    @Test
    public void payWithoutALoginClosesThePayScreenAndOrdersNothing() throws Exception {
        startGame();
        // NativeManager keeps its login state in a private static field, which is set through
        // reflection.
        Field login = NativeManager.class.getDeclaredField("login");
        login.setAccessible(true);
        login.set(null, false); // a fresh game process: nobody logged in yet
        assertClosedWithoutAnOrder(pay(15000, 1));
        // A pay made before any login sends the engine no message at all, not even OnPayFailed.
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
