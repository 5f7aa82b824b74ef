/*
 * Drives AGPOperationActivity through the campaign screens a game opens, one test per campaign
 * type. The open helper starts the game, waits for campaign data, registers four callbacks that
 * append a tag to the shared calls list, and then launches the screen. confirmThenBack follows the
 * confirm button into AGPBrowserAcitivity, checks the loaded link, presses back, and passes the
 * browser's result to the campaign screen. The tests then check which tag reached calls, so each
 * test asserts exactly one callback, or none at all.
 */
package com.norlavex.platform.others;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.webkit.WebView;

import com.norlavex.agp.R;
import com.norlavex.platform.adapter.AGPSimpleUriPagerAdapter;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.views.AGPAutoPlayViewPager;
import com.ralritra.cls.gp.SdkTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AGPOperationActivityTest extends SdkTestCase {

    /**
     * Each callback appends its tag, so calls.toString() gives the order of callbacks, for example
     * "[success]". JUnit 4 makes a new instance for each test, so every test starts with an empty
     * list.
     */
    private final List<String> calls = new ArrayList<>();

    /** The game's part: SDK init, its four callbacks set, then the campaign screen opened. */
    private AGPOperationActivity open(String type, boolean enableJoin) {
        startGame();
        // LINE_PROMOTION images serve as the sign that campaign data has loaded, whatever type is
        // opened. Without this wait the screen could be built before there is data to show.
        waitUntil("campaign data", () -> NativeManager.getActivityImages("LINE_PROMOTION").length > 0);
        // The callbacks are set before the launch so that any result the screen reports is
        // recorded.
        AGPHelper2.getInstance().setSuccessCallback(() -> calls.add("success"));
        AGPHelper2.getInstance().setFailureCallback(() -> calls.add("failure"));
        AGPHelper2.getInstance().setCancelCallback(() -> calls.add("cancel"));
        AGPHelper2.getInstance().setCloseCallback(() -> calls.add("close"));
        // isEnableShare is always true here. Only activityType and isEnableJoin vary between
        // tests.
        return launch(new Intent(game, AGPOperationActivity.class)
                .putExtra("activityType", type).putExtra("isEnableJoin", enableJoin).putExtra("isEnableShare", true));
    }

    private static void waitForImages(AGPOperationActivity screen, int pager) {
        // The pager's adapter owns the image cache whose bitmaps load in the background.
        AGPSimpleUriPagerAdapter adapter = (AGPSimpleUriPagerAdapter) ((AGPAutoPlayViewPager) screen.findViewById(pager)).getAdapter();
        // The wait ends once no cached bitmap is null. An empty cache passes at once because the
        // loop has nothing to check.
        waitUntil("images", () -> {
            for (Object bitmap : adapter.getImageCache().getBitmaps()) {
                if (bitmap == null) return false;
            }
            return true;
        });
    }

    /** Confirm opens the campaign link in the browser; back from it hands its result to the campaign. */
    private void confirmThenBack(Activity screen, int confirm, String type) {
        // Confirm starts the browser for a result, so the intent is taken from the
        // started-for-result queue and not from plain starts.
        screen.findViewById(confirm).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        AGPBrowserAcitivity browser = launch(started.intent);
        WebView web = browser.findViewById(R.id.wv_browser);
        // The URL is checked twice: it must equal the link NativeManager holds for the type, and
        // that link must end with /sdk/campaign/<type>.
        assertEquals(NativeManager.getActivityLink(type), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/sdk/campaign/" + type));
        // Back in the browser finishes it. Only then are its result code and data final.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        // This line delivers the browser's result to the campaign screen's result handling. The
        // callback assertions in each test depend on that delivery.
        shadowOf(screen).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    @Test
    public void ratingShowsTheServedCampaignAndBackFromItsLinkCallsTheSuccessCallback() {
        // With isEnableJoin false, the rating layout shows the served title, description and
        // images.
        AGPOperationActivity screen = open("APP_RATING", false);
        assertEquals("Rate the game", ((TextView) screen.findViewById(R.id.tv_rate_title)).getText().toString());
        assertEquals("Give the game a rating in the store and collect a gift.", ((TextView) screen.findViewById(R.id.tv_rate_description)).getText().toString());
        // The served rating campaign has two images, so the pager adapter counts 2.
        assertEquals(2, ((AGPAutoPlayViewPager) screen.findViewById(R.id.apvp_rate_image)).getAdapter().getCount());
        waitForImages(screen, R.id.apvp_rate_image);
        confirmThenBack(screen, R.id.btn_rate_confirm, "APP_RATING");
        // Going back from the rating link calls only the success callback, and the campaign screen
        // then finishes.
        assertEquals("[success]", calls.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookCampaignPagesTheShareImagesAndSharesTheCurrentOneThenCallsTheShareDoneCallback() {
        System.setProperty("stub.facebook.installed", "true");
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package named com.facebook.katana in the shadow package manager makes the
        // app appear present. The next test, which skips this step, gets the not-installed tip.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        AGPOperationActivity screen = open("FACEBOOK_OPERATION", false);
        Button confirm = screen.findViewById(R.id.btn_fb_confirm);
        assertEquals(screen.getString(R.string.egls_agp_operation_text_5), confirm.getText().toString());
        // On the fans tab with join disabled, confirm shows text_5 and cannot be clicked, and both
        // arrows stay hidden.
        assertFalse(confirm.isClickable());
        assertArrows(screen, View.GONE, View.GONE);
        // the fan images play by themselves and take no swipe
        AGPAutoPlayViewPager pager = screen.findViewById(R.id.apvp_fb_image);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The fan pager refuses the touch, yet three seconds of looper time move it to item 1 on
        // its own.
        assertFalse(pager.onTouchEvent(down));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        screen.findViewById(R.id.btn_fb_dailyshare).performClick();
        // Switching to the daily share tab changes confirm to text_7, makes it clickable, and
        // fills the pager with three images.
        assertEquals(screen.getString(R.string.egls_agp_operation_text_7), confirm.getText().toString());
        assertTrue(confirm.isClickable());
        assertEquals(3, pager.getAdapter().getCount());
        // The share pager accepts the same touch. After three seconds it is still on item 0, so it
        // does not advance by itself.
        assertTrue(pager.onTouchEvent(down));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        // The arrows follow the position among the three images. At item 0 the left arrow is
        // hidden, at 1 both show, and at 2 the right arrow is hidden.
        assertArrows(screen, View.GONE, View.VISIBLE);
        screen.findViewById(R.id.ib_fb_right).performClick();
        assertArrows(screen, View.VISIBLE, View.VISIBLE);
        screen.findViewById(R.id.ib_fb_right).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertArrows(screen, View.VISIBLE, View.GONE);
        screen.findViewById(R.id.ib_fb_left).performClick();
        assertEquals(1, pager.getCurrentItem());
        // back from the fans tab the share pager starts again at its first image
        screen.findViewById(R.id.btn_fb_joinfans).performClick();
        screen.findViewById(R.id.btn_fb_dailyshare).performClick();
        // Switching to the fans tab and back resets the share pager to item 0, with the arrows to
        // match.
        assertEquals(0, pager.getCurrentItem());
        assertArrows(screen, View.GONE, View.VISIBLE);

        // The images must be loaded before confirm, because the current image is what gets shared.
        waitForImages(screen, R.id.apvp_fb_image);
        confirm.performClick();
        // Confirm disables itself at once, so a second tap cannot start another share.
        assertFalse(confirm.isClickable());
        launchForResult(screen);
        // The share result reaches the game through the callback set with setCancelCallback,
        // recorded as "cancel".
        assertEquals("[cancel]", calls.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookShareWithoutTheAppShowsTheNotInstalledTipAndKeepsTheScreen() {
        AGPOperationActivity screen = open("FACEBOOK_OPERATION", true);
        // With isEnableJoin true, confirm can be clicked from the start.
        assertTrue(screen.findViewById(R.id.btn_fb_confirm).isClickable());
        screen.findViewById(R.id.btn_fb_dailyshare).performClick();
        waitForImages(screen, R.id.apvp_fb_image);
        screen.findViewById(R.id.btn_fb_confirm).performClick();
        // Without the app installed, sharing only shows the not-installed toast from the ags
        // resources. Confirm stays clickable and the screen stays open.
        assertEquals(screen.getString(com.norlavex.ags.R.string.egls_share_fb_uninstalled), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_fb_confirm).isClickable());
        assertFalse(screen.isFinishing());
        // back leaves the campaign without telling the game
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // No callback fires when back closes the screen.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void facebookJoinEnabledOpensTheFansLinkAndBackCallsTheJoinDoneCallback() {
        AGPOperationActivity screen = open("FACEBOOK_OPERATION", true);
        // With join enabled, confirm on the fans tab opens the FACEBOOK_FANS link and not the
        // FACEBOOK_OPERATION one.
        confirmThenBack(screen, R.id.btn_fb_confirm, "FACEBOOK_FANS");
        // Going back from the fans link is recorded through the failure callback.
        assertEquals("[failure]", calls.toString());
        assertTrue(screen.isFinishing());
    }

    private static void assertArrows(Activity screen, int left, int right) {
        // Both arrows are checked as View visibility constants, so GONE and INVISIBLE count as
        // different.
        assertEquals(left, screen.findViewById(R.id.ib_fb_left).getVisibility());
        assertEquals(right, screen.findViewById(R.id.ib_fb_right).getVisibility());
    }

    @Test
    public void lineConfirmOpensItsLinkAndBackCallsTheCloseCallback() {
        AGPOperationActivity screen = open("LINE_PROMOTION", false);
        assertEquals("Add us on LINE", ((TextView) screen.findViewById(R.id.tv_line_title)).getText().toString());
        // The LINE layout has its own title and confirm ids. Its link result arrives through the
        // close callback.
        confirmThenBack(screen, R.id.btn_line_confirm, "LINE_PROMOTION");
        assertEquals("[close]", calls.toString());
        assertTrue(screen.isFinishing());
    }
}
