/*
 * Wraps the Facebook SDK in a lazily created singleton that handles sign-in, friend lists, game
 * invitations, photo and link sharing, and App Events. checkState must run first. It reads the
 * application id from the app's meta-data, and every public action returns early while isReady()
 * is false. initFacebook then initializes the SDK once and builds the shared share callback, which
 * forwards dialog outcomes to the FacebookShareCallback stored most recently. The hosting Activity
 * must route its results through onActivityResult so the CallbackManager can deliver dialog and
 * login outcomes. Friend and invitation lookups use an AccessToken supplied from outside through
 * setAccessToken, and they run as asynchronous Graph requests.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.interfaces.OnResultActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Progress counters for the invitation lookup chain. They are static, so every caller shares
     * them, and each successful game request resets both to 0.
     */
    private static int invitedFriendNum = 0;
    private static int invitedFriendIndex = 0;
    private static FacebookHelper instance = null;
    /**
     * Result codes that checkState writes to debug output: 0 when an application id is present, 1
     * when it is missing.
     */
    private static final int RESULT_INIT_FACEBOOK_SUCCESS = 0;
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_APP = 3;

    /**
     * Receives share outcomes. The share callback built in initFacebook calls onError with code 2
     * and the SDK message. The share methods call onCancel themselves when the Facebook app is
     * missing or the photo dialog cannot be shown.
     */
    public interface FacebookShareCallback {
        void onCancel();

        void onError(int code, String data);

        void onSuccess();
    }

    /**
     * Stored by requestLogin and returned unchanged by getFacebookSignInCallback.
     */
    public interface FacebookSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String channelToken, String openId, String displayName);
    }

    /**
     * Signals that one per-user Graph lookup has finished, whether or not it produced an entry.
     */
    public interface OnRequestUserInfoCallback {
        void onCompleted();
    }

    /**
     * Set only through setAccessToken. While it is null, getFacebookUser returns null, and the
     * friend and invitation calls make no request.
     */
    private AccessToken mAccessToken = null;
    private FacebookCallback<Sharer.Result> mSharerResultCallback;
    /**
     * Created once by initFacebook. Its non-null value also marks the SDK as already initialized,
     * so later calls skip sdkInitialize.
     */
    private CallbackManager mCallbackManager;
    private FacebookShareCallback mFacebookShareCallback = null;
    private FacebookSignInCallback mFacebookSignInCallback = null;
    private ShareDialog mShareDialog;
    private String mApplicationId = null;
    private boolean isSetEmail = false;
    private boolean isSetUserFriend = false;
    private List<FacebookUserFriend> userFriends = null;
    private List<FacebookInvitedFriend> invitedFriends = null;
    /**
     * The flag returned by isReady. It stays false until checkState finds a non-empty application
     * id.
     */
    private boolean checkState = false;
    /**
     * The result callback of the current invitation. requestGameInvitation sets it, and each step
     * of the lookup chain reads it again.
     */
    private OnResultActionCallback invitedUserInfoResponseCallback = null;
    /**
     * Recipient ids from the last successful game request. requestInvitedFriends reads them by
     * invitedFriendIndex.
     */
    private List<String> toList = null;
    /**
     * Chains the invited-friend lookups one at a time: each finished lookup advances the index and
     * starts the next. The invitedFriends order therefore follows toList. With no stored response
     * callback, the chain stops after the first lookup.
     */
    private OnRequestUserInfoCallback onRequestUserInfoCallback = new OnRequestUserInfoCallback() {
        @Override
        public void onCompleted() {

            if (invitedUserInfoResponseCallback != null) {

                invitedFriendIndex++;
                requestInvitedFriends(invitedUserInfoResponseCallback);
            }
        }
    };

    /**
     * The constructor is private, so getInstance is the only way to get the helper.
     */
    private FacebookHelper() {

    }

    private boolean checkInstallation(Activity activity) {
        boolean installed = false;
        try {
            // When com.facebook.katana is absent, getPackageInfo throws NameNotFoundException
            // instead of returning null, so the catch handles the not-installed case.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FacebookHelper getInstance() {

        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    /**
     * A null or empty toList delivers nothing. Once the index reaches the list size, invitedFriends is
     * delivered. For example, with 3 recipients, lookups run for indexes 0, 1 and 2, and index 3
     * triggers onResult.
     */
    private void requestInvitedFriends(final OnResultActionCallback invitedUserInfoResponseCallback) {

        if (toList == null) {
            return;
        }

        // invitedFriendNum is refreshed from the list size at every step, before the index is
        // compared against it.
        if (toList != null && toList.size() > 0) {
            invitedFriendNum = toList.size();
            if (invitedFriendIndex < invitedFriendNum) {
                requestUserInfo(toList.get(invitedFriendIndex), onRequestUserInfoCallback);
            } else {

                if (invitedUserInfoResponseCallback != null) {
                    invitedUserInfoResponseCallback.onResult(invitedFriends);
                }
            }
        }
    }

    /**
     * Fetches /{userId}/friends asynchronously with the stored token. It turns each element of the
     * response's data array into a FacebookUserFriend built from its id and name. Callers must
     * make sure mAccessToken is non-null first, which getUserFriends does.
     */
    private void requestUserFriends(Activity activity, final OnResultActionCallback callback) {

        AGSTester.printDebug("FacebookHelper -> requestUserFriends():userId = " + mAccessToken.getUserId());
        new GraphRequest(mAccessToken, "/" + mAccessToken.getUserId() + "/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                // Reset before parsing, so a failed or empty response never hands back the list
                // from an earlier call.
                userFriends = null;
                try {
                    JSONObject jsonObject = response.getJSONObject();
                    if (jsonObject != null) {
                        // getJSONArray throws when the data key is absent. The exception lands in
                        // the catch and leaves userFriends null.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data == null || data.length() == 0) {
                            userFriends = null;
                        } else {
                            userFriends = new ArrayList<>();
                            JSONObject friendJson;
                            for (int i = 0; i < data.length(); i++) {
                                FacebookUserFriend friend = new FacebookUserFriend();
                                friendJson = data.getJSONObject(i);
                                friend.setUid(friendJson.optString("id"));
                                friend.setNickName(friendJson.optString("name"));
                                // The picture URL is built from the friend's id, not read from the
                                // response.
                                friend.setPicUrl(getUserPictureUrl(friend.getUid()));
                                AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getUid = " + friend.getUid());
                                AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getNickName() = " + friend.getNickName());
                                AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getPicUrl() = " + friend.getPicUrl());
                                userFriends.add(friend);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so the callback fires even when parsing throws. It
                    // receives userFriends as it stands, which is null when the data array is empty
                    // or the request failed.
                    if (callback != null) {
                        callback.onResult(userFriends);
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * invitedFriends must already exist, because the game request onSuccess creates it before the chain
     * starts. The callback runs after failures too, so one bad lookup does not stall the chain.
     */
    private void requestUserInfo(String fb_uid, final OnRequestUserInfoCallback callback) {

        final Bundle bundle = new Bundle();
        // Asks the Graph API for only these three fields. The picture field comes back as a nested
        // object whose data.url holds the image address.
        bundle.putString("fields", "id,name,picture");

        new GraphRequest(mAccessToken, "/" + fb_uid, bundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                try {

                    JSONObject jsonObject = response.getJSONObject();
                    if (jsonObject != null) {
                        String id = jsonObject.optString("id", "");
                        String name = jsonObject.optString("name", "");
                        // optString returns the nested picture object as JSON text, which is then
                        // parsed in two steps to reach data.url. For example, {"data":{"url":"u"}}
                        // gives picUrl "u". When picture is absent, optString yields "", the
                        // JSONObject constructor throws, and no entry is added for this id, but
                        // the chain still continues.
                        String picture = jsonObject.optString("picture", "");

                        String picUrl = "";
                        if (picture != null) {
                            JSONObject pictureObject = new JSONObject(picture);
                            String pictureDataJson = pictureObject.optString("data", "");
                            JSONObject pictureData = new JSONObject(pictureDataJson);
                            picUrl = pictureData.optString("url", "");
                        }

                        FacebookInvitedFriend invitedFriend = new FacebookInvitedFriend();
                        invitedFriend.setUid(id);
                        invitedFriend.setNickName(name);
                        invitedFriend.setPicUrl(picUrl);
                        invitedFriends.add(invitedFriend);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted();
                }
            }
        }).executeAsync();
    }

    /**
     * Builds a Graph picture URL for the id with the large size. No request is made here.
     */
    private String getUserPictureUrl(String fb_uid) {

        return "http://graph.facebook.com/" + fb_uid + "/picture?type=large";
    }

    /**
     * Logs 'install' and 'app activate' App Events.
     */
    public void activateApp(Activity activity) {

        if (isReady()) {
            AppEventsLogger.activateApp(activity);
        }
    }

    /**
     * Reads com.facebook.sdk.ApplicationId from the app's meta-data and sets the readiness flag
     * that every public method checks. Calling it again evaluates the flag again, so a later call
     * can switch the helper on or off.
     */
    public void checkState(Activity activity) {

        Bundle bundle = AppUtil.getAppMeta(activity);
        mApplicationId = bundle.getString("com.facebook.sdk.ApplicationId", null);
        if (FormatUtil.isEmpty(mApplicationId)) {
            AGSTester.printDebug("FacebookHelper -> checkState():resultCode = " + RESULT_INIT_FACEBOOK_WITHOUT_APPID);
            checkState = false;
        } else {
            AGSTester.printDebug("FacebookHelper -> checkState():resultCode = " + RESULT_INIT_FACEBOOK_SUCCESS);
            checkState = true;
        }
    }

    /**
     * Records 'deactivate app' App Event.
     */
    public void deactivateApp(Activity activity) {

        if (isReady()) {
            AppEventsLogger.deactivateApp(activity);
        }
    }

    public AccessToken getAccessToken() {

        return mAccessToken;
    }

    public CallbackManager getCallbackManager() {

        return mCallbackManager;
    }

    public FacebookSignInCallback getFacebookSignInCallback() {

        return mFacebookSignInCallback;
    }

    /**
     * Builds a user snapshot from the stored token. It returns null while the helper is not ready
     * or no token is set.
     */
    public FacebookUser getFacebookUser() {

        AGSTester.printDebug("FacebookHelper -> getFacebookUser()");
        FacebookUser facebookUser = null;
        if (isReady() && mAccessToken != null) {
            facebookUser = new FacebookUser();
            facebookUser.setUid(mAccessToken.getUserId());
            // The nickname stays unset until the SDK has loaded the current Profile.
            if (Profile.getCurrentProfile() != null) {
                facebookUser.setNickName(Profile.getCurrentProfile().getName());
            }
            facebookUser.setPicUrl(getUserPictureUrl(mAccessToken.getUserId()));
        }
        return facebookUser;
    }

    /**
     * Returns without calling the callback when the helper is not ready or has no token, so
     * callers get no result at all in those cases. Exceptions thrown while the request is built
     * are only logged.
     */
    public void getUserFriends(Activity activity, final OnResultActionCallback callback) {

        AGSTester.printDebug("FacebookHelper -> getUserFriends()");

        if (!isReady()) {
            return;
        }

        try {
            if (mAccessToken != null) {
                requestUserFriends(activity, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces mSharerResultCallback. Because the callback reads mFacebookShareCallback
     * only when an event arrives, outcomes go to whichever share callback was stored last, not the
     * one in place when the dialog opened.
     */
    public void initFacebook(final Activity activity) {
        if (!isReady()) {
            return;
        }

        // The SDK is initialized once, before any other Facebook operation.
        if (mCallbackManager == null) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            mCallbackManager = CallbackManager.Factory.create();
        }

        mSharerResultCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {

                AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onCancel()");

                if (mFacebookShareCallback != null) {
                    mFacebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {

                AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onError():error = " + error.getMessage());

                if (mFacebookShareCallback != null) {
                    // Every share error is reported with the fixed code 2 and the SDK's message.
                    mFacebookShareCallback.onError(2, error.getMessage());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {

                AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onSuccess()");

                if (mFacebookShareCallback != null) {
                    mFacebookShareCallback.onSuccess();
                }
            }
        };
    }

    /**
     * getRecentlyGrantedPermissions covers only the permissions granted by this login result. A
     * permission held from an earlier login therefore returns false, and false is also returned
     * while the helper is not ready.
     */
    public boolean isGrantedPermission(Activity activity, LoginResult loginResult, String permission) {

        if (!isReady()) {
            return false;
        }

        Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
        if (!permissions.contains(permission)) {
            return false;
        }

        return true;
    }

    public boolean isReady() {

        return checkState;
    }

    public boolean isSetEmailPermission() {

        return isSetEmail;
    }

    public boolean isSetUserFriendPermission() {

        return isSetUserFriend;
    }

    /**
     * Must be called from the hosting Activity's onActivityResult. Without it, the CallbackManager
     * never delivers share, game request or login results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isReady()) {
            return;
        }

        AGSTester.printDebug("FacebookHelper -> onActivityResult():requestCode = " + requestCode);
        AGSTester.printDebug("FacebookHelper -> onActivityResult():resultCode = " + resultCode);
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the result callback and shows a game request dialog. On success, it turns each
     * recipient id into a FacebookInvitedFriend, one lookup at a time, before delivering the list.
     * Cancel and error are only logged, so the callback is never called in those cases.
     */
    public void requestGameInvitation(final Activity activity, final String title, final String message, final OnResultActionCallback callback) {

        AGSTester.printDebug("FacebookHelper -> requestGameInvitation()");

        if (!isReady() || mAccessToken == null) {
            return;
        }

        this.invitedUserInfoResponseCallback = callback;

        // initFacebook runs before the dialog is registered so that mCallbackManager exists when
        // it is passed in.
        initFacebook(activity);

        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onCancel() {

                AGSTester.printDebug("GameRequestDialog.Result -> onCancel()");

            }

            public void onError(FacebookException error) {

                AGSTester.printDebug("GameRequestDialog.Result -> onError():message = " + error.getMessage());

            }

            public void onSuccess(GameRequestDialog.Result result) {

                // Starts a fresh list and sets the shared counters back to 0, so the chain begins
                // at the first recipient even after an earlier invitation.
                invitedFriends = new ArrayList<>();
                invitedFriendIndex = 0;
                invitedFriendNum = 0;
                toList = result.getRequestRecipients();
                AGSTester.printDebug("GameRequestDialog.Result -> onSuccess()");
                if (toList != null) {
                    requestInvitedFriends(invitedUserInfoResponseCallback);
                }
            }
        });

        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        // A null title or message leaves that builder value unset.
        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        GameRequestContent content = builder.build();
        requestDialog.show(content);
    }

    /**
     * Stores the sign-in callback on the singleton, then starts FacebookSignInActivity with the
     * isNeedLogout flag. With a null activity, only the callback is stored.
     */
    public void requestLogin(Activity activity, boolean isNeedLogout, FacebookSignInCallback callback) {

        AGSTester.printDebug("FacebookHelper -> requestLogin()");

        if (!isReady()) {
            return;
        }

        mFacebookSignInCallback = callback;

        if (activity != null) {

            Intent intent = new Intent(activity, FacebookSignInActivity.class);
            intent.putExtra("isNeedLogout", isNeedLogout);
            activity.startActivity(intent);
        }
    }

    public void requestPermission(Activity activity, String permission) {

        if (!isReady()) {
            return;
        }

        // Requests one read permission through LoginManager. The outcome arrives later through
        // onActivityResult and the CallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void setEmailPermission(boolean isSetEmail) {

        this.isSetEmail = isSetEmail;
    }

    public void setUserFriendPermission(boolean isSetUserFriend) {

        this.isSetUserFriend = isSetUserFriend;
    }

    /**
     * A null image returns without calling the callback. The callback is stored before the dialog
     * opens because results arrive later through mSharerResultCallback.
     */
    public void shareImage(Activity activity, Bitmap image, FacebookShareCallback callback) {

        AGSTester.printDebug("FacebookHelper -> shareImage()");

        if (!isReady() || image == null) {
            return;
        }

        initFacebook(activity);

        mFacebookShareCallback = callback;

        // When com.facebook.katana is not installed, a toast is shown and the share is reported as
        // cancelled.
        boolean isFbInstalled = checkInstallation(activity);
        if (isFbInstalled) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
            // When canShow is false, no dialog appears and the share is cancelled.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                mShareDialog.show(content);
            } else if (mFacebookShareCallback != null) {
                mFacebookShareCallback.onCancel();
            }
        } else {
            LogUtil.toast(activity, activity.getString(R.string.egls_share_fb_uninstalled));
            if (mFacebookShareCallback != null) {
                mFacebookShareCallback.onCancel();
            }
        }
    }

    /**
     * Returns without calling the callback for an empty path or a path that is not an existing
     * regular file. Otherwise it decodes the file into a bitmap and follows the same flow as the
     * Bitmap overload.
     */
    public void shareImage(Activity activity, String path, FacebookShareCallback callback) {

        AGSTester.printDebug("FacebookHelper -> shareImage()");

        if (!isReady() || FormatUtil.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return;
        }

        initFacebook(activity);

        mFacebookShareCallback = callback;

        boolean isFbInstalled = checkInstallation(activity);
        if (isFbInstalled) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded as an image.
            Bitmap image = BitmapFactory.decodeFile(path);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                mShareDialog.show(content);
            } else if (mFacebookShareCallback != null) {
                mFacebookShareCallback.onCancel();
            }
        } else {
            LogUtil.toast(activity, activity.getString(R.string.egls_share_fb_uninstalled));
            if (mFacebookShareCallback != null) {
                mFacebookShareCallback.onCancel();
            }
        }
    }

    /**
     * Shares the url as link content. An empty url returns without calling the callback, and a
     * missing Facebook app gives a toast plus onCancel.
     */
    public void shareLink(Activity activity, String url, FacebookShareCallback callback) {

        AGSTester.printDebug("FacebookHelper -> shareLink()");

        if (!isReady() || FormatUtil.isEmpty(url)) {
            return;
        }

        initFacebook(activity);

        mFacebookShareCallback = callback;

        boolean isFbInstalled = checkInstallation(activity);
        if (isFbInstalled) {
            // Uri.parse does not validate the url, so any non-empty string reaches the dialog.
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
            ShareDialog.canShow(ShareLinkContent.class);
            mShareDialog.show(content);
        } else {
            LogUtil.toast(activity, activity.getString(R.string.egls_share_fb_uninstalled));
            if (mFacebookShareCallback != null) {
                mFacebookShareCallback.onCancel();
            }
        }
    }
}
