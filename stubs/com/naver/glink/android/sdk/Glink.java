// Stand-in for the Naver cafe SDK (Glink; outside SDK, not rebuilt). "Installed" follows
// stub.naver.installed ("true"); when not installed nothing opens. The cafe screens open as the
// cafe's web page (an ACTION_VIEW intent for https://m.cafe.naver.com/<cafe id>/<screen>); a write
// screen posts the article at once, and the posted-article listener hears it on the main looper
// (new post id, error 0).
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Glink {

    public interface OnPostedArticleListener {
        void onPostedArticle(int postId, int error, int depth);
    }

    private static int cafeId = 0;
    private static int lastPostId = 0;
    private static OnPostedArticleListener postedArticleListener = null;

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        postedArticleListener = listener;
    }

    /** The stand-in cafe keeps no member data. */
    public static void syncGameUserId(Activity activity, String gameUserId) {
    }

    /** The stand-in cafe has no recording or screenshot tools. */
    public static void setUseVideoRecord(Activity activity, boolean use) {
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
    }

    public static void startHome(Activity activity) {
        open(activity, "home");
    }

    public static void startNotice(Activity activity) {
        open(activity, "notice");
    }

    public static void startEvent(Activity activity) {
        open(activity, "event");
    }

    public static void startMenu(Activity activity) {
        open(activity, "menu");
    }

    public static void startProfile(Activity activity) {
        open(activity, "profile");
    }

    public static void startWrite(Activity activity) {
        post();
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        post();
    }

    private static boolean isInstalled() {
        return "true".equals(System.getProperty("stub.naver.installed"));
    }

    private static void open(Activity activity, String screen) {
        if (isInstalled()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.cafe.naver.com/" + cafeId + "/" + screen)));
        }
    }

    private static void post() {
        if (!isInstalled() || postedArticleListener == null) {
            return;
        }
        final int postId = ++lastPostId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                postedArticleListener.onPostedArticle(postId, 0, 0);
            }
        });
    }
}
