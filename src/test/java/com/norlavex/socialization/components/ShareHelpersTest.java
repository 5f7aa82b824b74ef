/*
 * Drives the game's WeChat, Weibo, Naver and Facebook share and login calls after startGame and
 * checks what each reports back through one shared results list. Every callback kind funnels into
 * the Recorder, which appends one short string per answer, so each test compares the whole ordered
 * sequence with a single toString check. Vendor behaviour is switched per test by the stub.*
 * system properties, which SdkTestCase clears after every test, so each test begins with none of
 * them set. Answers come back by launching the activity a helper started, either plainly or for
 * result into the game activity.
 */
package com.norlavex.socialization.components;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.Profile;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.sina.WeiBoHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.interfaces.OnResultActionCallback;
import com.ralritra.cls.gp.SdkTestCase;
import com.ralritra.cls.gp.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls to the sharing helpers, each answered by its stand-in. */
public class ShareHelpersTest extends SdkTestCase {

    /**
     * Ordered log of every callback answer in one test; JUnit builds a new test instance per test,
     * so it starts empty and is cleared by hand only to check a second phase on its own.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * One class implements all five callback interfaces so every helper gets the same recorder;
     * methods with the same signature across interfaces are one method, so any no-argument
     * onSuccess writes "success" whichever helper called it.
     */
    private class Recorder implements WeChatHelper.WeChatShareCallback, WeiBoHelper.WeiBoShareCallback,
            WeiBoHelper.WeiBoSignInCallback, NaverHelper.NaverShareCallback, FacebookHelper.FacebookShareCallback {
        public void onSuccess() { results.add("success"); }
        /**
         * Sign-in success records uid before token, which is why the Weibo test expects "login
         * wendy token-wendy"; gameUserId is dropped.
         */
        public void onSuccess(String token, String uid, String gameUserId) { results.add("login " + uid + " " + token); }
        public void onCancel() { results.add("cancel"); }
        public void onError() { results.add("error"); }
        /**
         * Only the code is kept, so a failure shows up as e.g. "error 2" and the message text is
         * never compared.
         */
        public void onError(int code, String msg) { results.add("error " + code); }
    }

    /**
     * New 200x200 ARGB_8888 bitmap for image, sound and video shares; its pixels are never
     * checked.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    }

    /** WeChat answers by opening the app's WeChat response activity. */
    private void weChatAnswers() {
        // Takes the next activity started on the application, not on the game activity, and fails
        // through launch's null check if nothing was started.
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatSharesTextAndImageWhenInstalledAndTellsItIsNotInstalledOtherwise() {
        startGame();
        WeChatHelper weChat = AGSManager.getWeChatHelper();
        weChat.shareText(game, "hello", false, new Recorder());
        // Without the installed property the helper only shows the uninstalled toast and calls no
        // callback, hence the empty list next.
        assertEquals(game.getString(com.norlavex.ags.R.string.egls_share_wx_uninstalled), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", results.toString());

        // Each share is answered before the next one is made, so results holds one "success" per
        // share in call order.
        System.setProperty("stub.wechat.installed", "true");
        weChat.shareText(game, "hello", false, new Recorder());
        weChatAnswers();
        weChat.shareImage(game, bitmap(), true, new Recorder());
        weChatAnswers();
        assertEquals("[success, success]", results.toString());
    }

    @Test
    public void weChatSharesALinkAsTheGamesFirstWeChatCall() {
        startGame();
        System.setProperty("stub.wechat.installed", "true");
        // Setup clears WeChatHelper's instance field, so this link share runs with no earlier
        // WeChat call in the test.
        AGSManager.getWeChatHelper().shareLink(game, "title", "text", null, "https://game.example/share", true, new Recorder());
        weChatAnswers();
        assertEquals("[success]", results.toString());
    }

    @Test
    public void weChatSharesSoundAndVideoAsTheGamesFirstWeChatCall() throws Exception {
        startGame();
        System.setProperty("stub.wechat.installed", "true");
        // shareSound and shareVideo take no callback, so all that is checked is that
        // WXEntryActivity was started on the application.
        AGSManager.getWeChatHelper().shareSound("title", "text", bitmap(), "https://game.example/theme.mp3", false, true);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Field api = WeChatHelper.class.getDeclaredField("mIWXAPI"); // as in a new game process
        api.setAccessible(true);
        // Nulling mIWXAPI on the existing helper, not just the instance field setup clears, lets
        // shareVideo also run without the API object the sound share left behind.
        api.set(AGSManager.getWeChatHelper(), null);
        AGSManager.getWeChatHelper().shareVideo("title", "text", bitmap(), "https://game.example/trailer.mp4", true, false);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboLogsInAndSharesTextThroughTheGameActivityResult() {
        startGame();
        WeiBoHelper weibo = WeiBoHelper.getInstance();
        // the answers come back through the game activity, AGPManager and AGSManager
        weibo.requestLogin(game, true, new Recorder());
        // With no stub.weibo.user set, this first login comes back as "cancel", the first expected
        // entry.
        launchForResult(game);
        // Setting the user makes the second login succeed, recorded as "login wendy token-wendy".
        System.setProperty("stub.weibo.user", "wendy");
        weibo.requestLogin(game, true, new Recorder());
        launchForResult(game);
        // Before stub.weibo.installed is set, text sharing answers onError with code 2, recorded
        // as "error 2".
        weibo.shareText(game, "title", "text", new Recorder());
        launchForResult(game);
        System.setProperty("stub.weibo.installed", "true");
        // Once installed, the text and link shares each succeed, giving the last two entries.
        weibo.shareText(game, "title", "text", new Recorder());
        launchForResult(game);
        weibo.shareLink(game, "title", "text", null, "https://game.example/share", new Recorder());
        launchForResult(game);
        assertEquals("[cancel, login wendy token-wendy, error 2, success, success]", results.toString());
    }

    @Test
    public void naverOpensTheCafeAndSharesAnImageWhenInstalled() throws Exception {
        startGame();
        // A real PNG is written to the cache dir because shareImage takes a file path rather than
        // a bitmap.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NaverHelper naver = NaverHelper.getInstance();
        naver.requestNaverCafe(game, NaverHelper.OPEN_FORUM_IN_EVENT, "player-1", false, false);
        naver.shareImage(game, "title", "text", image.getPath(), new Recorder());
        // Idling the main looper lets any posted work run before checking that nothing was started
        // and no callback fired.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[]", results.toString());

        System.setProperty("stub.naver.installed", "true");
        naver.requestNaverCafe(game, NaverHelper.OPEN_FORUM_IN_EVENT, "player-1", false, false);
        Intent cafe = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cafe.getAction());
        // Once installed, the cafe opens as an ACTION_VIEW intent whose URL is compared in full.
        assertEquals("https://m.cafe.naver.com/30000/event", cafe.getDataString());
        naver.shareImage(game, "title", "text", image.getPath(), new Recorder());
        // The image share's success only appears after posted main-looper work runs, hence the
        // idle before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success]", results.toString());
    }

    @Test
    public void facebookSharesALinkWhenInstalledAndCancelsWithTheTipOtherwise() {
        startGame();
        FacebookHelper facebook = AGSManager.getFacebookHelper();
        facebook.shareLink(game, "https://game.example/share", new Recorder());
        // Without the installed property the helper shows the uninstalled toast and answers
        // onCancel, the "cancel" at the start of the final list.
        assertEquals(game.getString(com.norlavex.ags.R.string.egls_share_fb_uninstalled), ShadowToast.getTextOfLatestToast());

        System.setProperty("stub.facebook.installed", "true");
        // Besides the property, the Facebook app package is registered with the shadow package
        // manager before the second share.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        facebook.shareLink(game, "https://game.example/share", new Recorder());
        // The share's result is handed back to the game activity, producing "success".
        launchForResult(game);
        assertEquals("[cancel, success]", results.toString());
    }

    @Test
    public void facebookListsTheUsersFriendsAndInvitesThemAfterALogin() {
        startGame();
        FacebookHelper facebook = AGSManager.getFacebookHelper();
        System.setProperty("stub.facebook.user", "fay");
        facebook.requestLogin(game, false, null);
        // Login is given a null callback; its screen is started by an activity the game started
        // first, so launchNext comes before launchForResult hands the result back.
        launchForResult(launchNext(game));
        // Records "none" for a null list, otherwise one "uid nickname picUrl" entry per
        // FacebookUser, so the friends query and the invitation can share it.
        OnResultActionCallback friends = list -> {
            if (list == null) {
                results.add("none");
                return;
            }
            for (Object friend : list) {
                FacebookUser user = (FacebookUser) friend;
                results.add(user.getUid() + " " + user.getNickName() + " " + user.getPicUrl());
            }
        };
        facebook.getUserFriends(game, friends);
        facebook.requestGameInvitation(game, "title", "message", friends);
        launchForResult(game);
        // With stub.facebook.friends unset, the two calls together leave a single "none".
        assertEquals("[none]", results.toString());

        // Clearing results keeps the second phase's check apart from the first.
        results.clear();
        System.setProperty("stub.facebook.friends", "ann,bob");
        facebook.getUserFriends(game, friends);
        facebook.requestGameInvitation(game, "title", "message", friends);
        launchForResult(game);
        shadowOf(Looper.getMainLooper()).idle();
        // getUserFriends reports picture URLs with type=large and the invitation reports them
        // without, in that order, for ann then bob each time.
        assertEquals("[ann ann http://graph.facebook.com/ann/picture?type=large, bob bob http://graph.facebook.com/bob/picture?type=large,"
                + " ann ann http://graph.facebook.com/ann/picture, bob bob http://graph.facebook.com/bob/picture]", results.toString());

        // right after a login the SDK may not have loaded the profile yet
        Profile.setCurrentProfile(null);
        // getFacebookUser still returns fay's uid with the current Profile cleared, so its answer
        // does not rest on Profile alone.
        assertEquals("fay", facebook.getFacebookUser().getUid());
    }
}
