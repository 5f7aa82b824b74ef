/*
 * Wraps the WeChat Open SDK for sign-in, OAuth token and profile lookups, and for sharing text,
 * images, links, music and video. checkState reads the app id and secret from the app's metadata
 * and sets the ready flag that most public methods test first. initWeChat then creates and
 * registers one IWXAPI on first use, and every share or login goes out through its sendReq. The
 * sign-in and share callbacks from the latest request are kept in fields and exposed by getters.
 * Token and profile lookups run on a shared executor and pass the parsed fields to one-shot
 * callbacks.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.NetUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class WeChatHelper {

    /**
     * checkState writes codes 0 to 2 to the debug log; no method returns any of these codes to a
     * caller.
     */
    private static final int RESULT_INIT_WECHAT_SUCCESS = 0;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_WECHAT_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APP = 3;

    /**
     * Lazily created by getInstance, so all callers share one set of credentials, callbacks and
     * API handle.
     */
    private static WeChatHelper instance = null;

    /**
     * True only when the last checkState call found both a non-empty app id and a non-empty
     * secret; a later call that finds either one missing sets it back to false.
     */
    private boolean checkState;
    /**
     * Replaced by each requestLogin call, even when WeChat turns out to be missing, and kept
     * afterwards until the next request.
     */
    private WeChatSignInCallback mWeChatSignInCallback;
    /**
     * Replaced by a share call only once that call gets past its checks; a call that exits early
     * leaves the previous callback in place.
     */
    private WeChatShareCallback mWeChatShareCallback;
    /**
     * Created once by initWeChat and never replaced, so it stays registered with the app id read
     * when it was first built.
     */
    private IWXAPI mIWXAPI;
    private String mWeChatAppId;
    private String mWeChatSecret;
    /**
     * Edge length in pixels of the square thumbnails; it stays 0 until the first initWeChat call
     * that runs while the helper is ready, which sets it to 150.
     */
    private int thumbSize;

    private WeChatHelper() {
        checkState = false;
        mWeChatSignInCallback = null;
        mWeChatShareCallback = null;
        mWeChatAppId = null;
        mWeChatSecret = null;
        thumbSize = 0;
    }

    /**
     * Gives the type prefix followed by the current epoch milliseconds, so "img" at 1700000000000
     * gives "img1700000000000". Two calls of the same type within one millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    // 检测设备是否安装微信应用
    private boolean checkInstallation() {
        // Reports false while the API has not been created yet, so it only gives a real answer
        // after initWeChat has run.
        return (mIWXAPI != null) ? mIWXAPI.isWXAppInstalled() : false;
    }

    /**
     * Synchronized so that two threads making the first call cannot each create a separate
     * instance.
     */
    public static synchronized WeChatHelper getInstance() {
        if (instance == null) {
            instance = new WeChatHelper();
        }
        return instance;
    }

    /**
     * Does nothing until checkState has succeeded. After that, the API is built and registered
     * only on the first call, and later calls keep the existing handle.
     */
    private void initWeChat(Activity activity) {
        if (isReady()) {
            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(activity, mWeChatAppId);
                mIWXAPI.registerApp(mWeChatAppId);
            }
            if (thumbSize == 0) {
                thumbSize = 150;
            }
        }
    }

    /**
     * The secret is read only when an app id was found. If reading the metadata throws, the field
     * keeps whatever value it had before, and the ready flag is then decided from that value.
     */
    public void checkState(Activity activity) {
        try {
            mWeChatAppId = AppUtil.getAppMeta(activity).getString("wx_app_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(mWeChatAppId)) {
            AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_WITHOUT_APPID);
            checkState = false;
        } else {
            try {
                mWeChatSecret = AppUtil.getAppMeta(activity).getString("wx_secret", null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (TextUtils.isEmpty(mWeChatSecret)) {
                AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_WITHOUT_SECRET);
                checkState = false;
            } else {
                AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_SUCCESS);
                checkState = true;
            }
        }
    }

    /**
     * Stays null until some call runs initWeChat while the helper is ready.
     */
    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public String getWeChatAppId() {
        return mWeChatAppId;
    }

    public WeChatShareCallback getWeChatShareCallback() {
        return mWeChatShareCallback;
    }

    public WeChatSignInCallback getWeChatSignInCallback() {
        return mWeChatSignInCallback;
    }

    /**
     * Reflects only the metadata check. It does not show whether WeChat is installed or whether
     * the API has been created.
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * Returns without ever calling the callback when the helper is not ready. Otherwise the
     * exchange runs on the shared executor. A non-200 status or unparsable JSON gives (null,
     * null). A body that has "openid" but no "access_token" gives a non-null openId with a null
     * token, because the second getString throws after openId is set.
     */
    public void requestAccessToken(final String code, final RequestAccessTokenCallback callback) {
        if (isReady()) {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    // The app id, secret and code are joined into the query string as they are,
                    // with no URL encoding.
                    NetUtil.doGet(0, "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + mWeChatAppId + "&secret="
                            + mWeChatSecret + "&code=" + code + "&grant_type=authorization_code", new NetUtil.OnResponseCallback() {

                        @Override
                        public void onResponse(int requestId, int responseCode, String responseContent, String responseMsg) {
                            String openId = null;
                            String accessToken = null;
                            switch (responseCode) {
                                case HttpURLConnection.HTTP_OK:
                                    try {
                                        JSONObject obj = new JSONObject(responseContent);
                                        if (obj != null) {
                                            openId = obj.getString("openid").trim();
                                            accessToken = obj.getString("access_token").trim();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            if (callback != null) {
                                callback.onResponse(accessToken, openId);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The callback is stored before the installation check, so the same callback receives onCancel
     * when WeChat is missing. When WeChat is installed the method returns right after sendReq, and
     * the auth result is not delivered here. With a null activity and WeChat installed, nothing is
     * sent and no callback fires.
     */
    public void requestLogin(final Activity activity, WeChatSignInCallback callback) {
        if (isReady()) {
            initWeChat(activity);
            mWeChatSignInCallback = callback;
            if (checkInstallation()) {
                if (activity != null) {
                    SendAuth.Req req = new SendAuth.Req();
                    // Asks WeChat to authorize profile access. The state value goes out with the
                    // request and is not checked anywhere in this class.
                    req.scope = "snsapi_userinfo";
                    req.state = "egls";
                    mIWXAPI.sendReq(req);
                }
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
                if (mWeChatSignInCallback != null) {
                    mWeChatSignInCallback.onCancel();
                }
            }
        }
    }

    /**
     * An empty token or open id gives ("", -1, "") from the worker thread without any network
     * call. A non-200 status or a parse failure gives the same defaults. If only "sex" fails to
     * parse, the nickname already read is kept, so the result is (name, -1, "").
     */
    public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
        if (isReady()) {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                        if (callback != null) {
                            callback.onResponse("", -1, "");
                        }
                    } else {
                        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
                        NetUtil.doGet(0, url, new NetUtil.OnResponseCallback() {

                            @Override
                            public void onResponse(int requestId, int responseCode, String responseContent, String responseMsg) {
                                String nickName = "";
                                int sex = -1;
                                String headPortraitUrl = "";
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        try {
                                            JSONObject obj = new JSONObject(responseContent);
                                            if (obj != null) {
                                                nickName = obj.getString("nickname");
                                                // Going through toString lets "sex" arrive as either
                                                // a JSON number or a numeric string; any other value
                                                // makes parseInt throw.
                                                sex = Integer.parseInt(obj.get("sex").toString());
                                                headPortraitUrl = obj.getString("headimgurl");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                if (callback != null) {
                                    callback.onResponse(nickName, sex, headPortraitUrl);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The caller's bitmap is recycled once the thumbnail is made, so the caller must not draw it
     * afterwards. With a null bitmap, or when the helper is not ready, the method returns silently
     * without a toast.
     */
    public void shareImage(Activity activity, Bitmap imageBitmap, boolean isTimeline, WeChatShareCallback callback) {
        AGSTester.printDebug("WeChatHelper -> shareImage():bitmap = " + imageBitmap);
        AGSTester.printDebug("WeChatHelper -> shareImage():isTimeline = " + isTimeline);
        if (isReady() && imageBitmap != null) {
            initWeChat(activity);
            if (checkInstallation()) {
                mWeChatShareCallback = callback;

                WXImageObject imageObj = new WXImageObject(imageBitmap);

                final WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;

                // Scales to thumbSize on both sides without keeping the aspect ratio, so a 600x300
                // image becomes a 150x150 thumbnail that is squashed horizontally.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBitmap, thumbSize, thumbSize, true);
                imageBitmap.recycle();
                msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                mIWXAPI.sendReq(req);
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
            }
        }
    }

    /**
     * Shares the image by its path and decodes the file only to build the thumbnail. A path that
     * is missing, or that is a directory, returns silently without a toast or a callback.
     */
    public void shareImage(Activity activity, String imageFilePath, boolean isTimeline, WeChatShareCallback callback) {
        AGSTester.printDebug("WeChatHelper -> shareImage():imageFilePath = " + imageFilePath);
        AGSTester.printDebug("WeChatHelper -> shareImage():isTimeline = " + isTimeline);
        if (isReady() && !FormatUtil.isEmpty(imageFilePath)) {
            File file = new File(imageFilePath);
            if (file.exists() && file.isFile()) {
                initWeChat(activity);
                if (checkInstallation()) {
                    // Stored before the decode below, so a file that fails to decode still
                    // replaces the previous share callback.
                    mWeChatShareCallback = callback;

                    WXImageObject imageObj = new WXImageObject();
                    imageObj.setImagePath(imageFilePath);

                    final WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObj;

                    Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
                    // A file that is not an image is not shared, as a missing file is not.
                    if (bmp == null) {
                        return;
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
                    bmp.recycle();
                    msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                    mIWXAPI.sendReq(req);
                } else {
                    LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
                }
            }
        }
    }

    /**
     * Unlike the text and image shares, this path makes no installation check and shows no toast.
     * The only gates are the ready flag and a non-empty URL. A missing title or description is
     * sent as "".
     */
    public void shareLink(Activity activity, String title, String description, String imageFilePath, String url, boolean isTimeline, WeChatShareCallback callback) {
        AGSTester.printDebug("WeChatHelper -> shareLink():title = " + title);
        AGSTester.printDebug("WeChatHelper -> shareLink():text = " + description);
        AGSTester.printDebug("WeChatHelper -> shareLink():imageFilePath = " + imageFilePath);
        AGSTester.printDebug("WeChatHelper -> shareLink():url = " + url);
        AGSTester.printDebug("WeChatHelper -> shareLink():isTimeline = " + isTimeline);
        if (FormatUtil.isEmpty(title)) {
            title = "";
        }
        if (FormatUtil.isEmpty(description)) {
            description = "";
        }
        if (isReady() && !FormatUtil.isEmpty(url)) {
            initWeChat(activity);
            mWeChatShareCallback = callback;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            Bitmap bmp;
            if (FormatUtil.isEmpty(imageFilePath)) {
                bmp = ImageUtil.drawableToBitmap(EglsBase.appIconDrawable);
            } else {
                bmp = BitmapFactory.decodeFile(imageFilePath);
            }
            // An image that is missing or cannot be read gives way to the app icon.
            if (bmp == null) {
                bmp = ImageUtil.drawableToBitmap(EglsBase.appIconDrawable);
            }
            // The bitmap recycled after sendReq is the source image; the scaled thumbnail itself
            // is not recycled here.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
            msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);

            bmp.recycle();
        }
    }

    /**
     * This method does not test isReady itself. initWeChat creates the API only when the helper is
     * ready, so the null check below is what stops the share. No installation check is made and no
     * share callback is stored.
     */
    public void shareSound(String title, String description, Bitmap bitmap, String soundUrl, boolean streamData, boolean isTimeline) {
        // These shares take no activity, so WeChat is set up on the game activity.
        initWeChat(EglsBase.gameActivity);
        if (mIWXAPI == null) {
            return;
        }
        // streamData picks the low-bandwidth URL field instead of the regular music URL.
        // Everything else in the two branches is the same.
        if (streamData) {
            WXMusicObject music = new WXMusicObject();
            music.musicLowBandUrl = soundUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = title;
            msg.description = description;

            // The bitmap is converted as given, with no scaling to thumbSize, unlike the image and
            // link shares.
            msg.thumbData = ImageUtil.bitmapToByteArray(bitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        } else {
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = soundUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = title;
            msg.description = description;

            msg.thumbData = ImageUtil.bitmapToByteArray(bitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        }
    }

    /**
     * An empty text, or a helper that is not ready, returns silently without a toast or a
     * callback.
     */
    public void shareText(Activity activity, String text, boolean isTimeline, WeChatShareCallback callback) {
        AGSTester.printDebug("WeChatHelper -> shareText():text = " + text);
        AGSTester.printDebug("WeChatHelper -> shareText():isTimeline = " + isTimeline);
        if (isReady() && !FormatUtil.isEmpty(text)) {
            initWeChat(activity);
            if (checkInstallation()) {
                mWeChatShareCallback = callback;
                final WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                final WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                // The same text also goes into the description field as well as the text object.
                msg.description = text;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                mIWXAPI.sendReq(req);
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
            }
        }
    }

    /**
     * Gated the same way as shareSound: initWeChat is run on the game activity, and the share
     * stops if no API exists. The stream branch sends no thumbnail, and only the non-stream branch
     * converts the bitmap.
     */
    public void shareVideo(String title, String description, Bitmap bitmap, String videoUrl, boolean streamData, boolean isTimeline) {
        // These shares take no activity, so WeChat is set up on the game activity.
        initWeChat(EglsBase.gameActivity);
        if (mIWXAPI == null) {
            return;
        }
        if (streamData) {
            WXVideoObject video = new WXVideoObject();
            video.videoLowBandUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        } else {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = description;

            msg.thumbData = ImageUtil.bitmapToByteArray(bitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        }
    }

    /**
     * Both values are null when the exchange fails. openId can be non-null while accessToken is
     * null, as traced in requestAccessToken.
     */
    public interface RequestAccessTokenCallback {
        public void onResponse(String accessToken, String openId);
    }

    /**
     * When the lookup is skipped or fails, the values are nickName "", sex -1 and headPortraitUrl
     * "".
     */
    public interface RequestUserInfoCallback {
        public void onResponse(String nickName, int sex, String headPortraitUrl);
    }

    /**
     * This class stores the callback but never calls any of its methods.
     */
    public interface WeChatShareCallback {
        public void onCancel();

        public void onError(int errorCode, String msg);

        public void onSuccess();
    }

    /**
     * Within this class only onCancel is called, from requestLogin when WeChat is not installed.
     */
    public interface WeChatSignInCallback {
        public void onCancel();

        public void onError(int errorCode, String msg);

        public void onSuccess(String code);
    }
}
