/*
 * Singleton that runs an SDK's account layer inside a host game. It handles startup (locale,
 * storage permission, native init, broadcast receiver), starts guest, password and social logins,
 * keeps the SDK's own pages on a stack, and turns native platform results into UI updates and
 * listener callbacks. Requests go out through NativeManager, and each answer comes back as a
 * broadcast that PlatformReceiver hands to handleResultFromPlatform. That method reads the request
 * and response codes and either finishes the step or sends a follow-up request, so a successful
 * login ends with an account query whose reply saves the account and notifies the login listener.
 * loginAccount holds the account being signed in and accountInfo the one that has completed.
 * currentActivity is kept current by the lifecycle hooks and receives progress, toasts and
 * unhandled results. Results only arrive after init has registered the receiver, and login needs a
 * page registered through onActivityCreate.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPCheckRulesActivity;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPLoggedinActivity;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.interfaces.AGPShareProcessListenter;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.request.BannerManager;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AGPHelper2
{
    /**
     * Created on the first getInstance call; nothing in this class sets it back to null.
     */
    private static AGPHelper2 instance = null;

    /**
     * The SDK page that last reached create, start, resume or activity result, and null until the
     * first page registers. login, most result branches and restoreSavedAccount dereference it
     * directly, so a page must be registered before they run; only the failure branch of
     * handleResultFromPlatform accepts null.
     */
    private AGPBaseActivity currentActivity;
    /**
     * Non-null from registration in continueInit until release, which sets it back to null so a
     * repeated release skips unregistering.
     */
    private PlatformReceiver receiver = null;
    /**
     * Replaced with a fresh BannerManager on every successful account query that completes a
     * login, and attached to the current page.
     */
    private BannerManager bannerManager = null;
    /**
     * The account being signed in. login stores the caller's object, and each later step (social
     * callbacks, WeChat nickname, account query, bind restore) changes that same instance, so the
     * caller's PlayerInfo changes too.
     */
    private PlayerInfo loginAccount = null;
    /**
     * The account that finished login or binding, set through setAccountInfo. After a successful
     * query or restore it is the same object as loginAccount. updateGameRole and real-name
     * verification read it.
     */
    private PlayerInfo accountInfo = null;
    /**
     * Host-supplied listeners. Init and login results go to initListener and loginListener, and
     * loginListener is null-checked before each call. The register, pay and share listeners are
     * only stored and returned here.
     */
    private AGPInitProcessListener initListener = null;
    private AGPLoginProcessListener loginListener = null;
    private AGPRegisterProcessListenter registerListener = null;
    private AGPClientPayProcessListener clientPayListener = null;
    private AGPShareProcessListenter shareListener = null;
    // One per campaign screen: app rating done, Facebook fans joined, Facebook share done and LINE
    // promotion done, in this order.
    private OnSimpleActionCallback successCallback = null;
    private OnSimpleActionCallback failureCallback = null;
    private OnSimpleActionCallback cancelCallback = null;
    private OnSimpleActionCallback closeCallback = null;
    /**
     * Further permissions requested one at a time after storage access is granted.
     * getPermissionList returns this live list, so entries added through it are requested if the
     * chain has not yet passed their position.
     */
    private List<String> permissionList = new ArrayList<>();
    /**
     * SDK pages, with the most recently started or resumed one on top. The lifecycle hooks convert
     * Stack.search's 1-based distance from the top into a 0-based element index.
     */
    private Stack<AGPBaseActivity> activityStack = new Stack<>();
    private ConnectivityManager connectivityManager;

    /**
     * Position of the next permissionList entry to request. It is only ever incremented, so an
     * entry already requested is not requested again on a later pass.
     */
    private int permissionIndex = 0;
    /**
     * Key given to init and forwarded to AGPHelper.init once storage permission is granted.
     */
    private String initKey = "";
    /**
     * Empty until a successful policy reply stores the passport host. While it is empty and
     * policyRejected is true, a connectivity change retries the profile request.
     */
    private String passportHost = "";
    /**
     * Set only through setInitialized, and passed to the login banner when a login completes.
     */
    private boolean initialized = false;
    /**
     * The pool has one thread per available processor. getThreadPool shares it, and the
     * connectivity retry runs on it.
     */
    private final int cpuCount = Runtime.getRuntime().availableProcessors();
    private ExecutorService threadPool = Executors.newFixedThreadPool(cpuCount);
    private int activeCount = 0;
    /**
     * Device language in lower case and country in upper case, captured by initLocale. localeName
     * joins them with an underscore, or is en_US when the language is forced to English.
     */
    private String countryCode = null;
    private String languageCode = null;
    private String localeName = null;
    /**
     * Rewritten on every connectivity broadcast from the active network. Wi-Fi or mobile sets
     * networkAvailable plus the matching flag; any other type, or no network, leaves all three
     * false.
     */
    private boolean networkAvailable = false;
    private boolean wifiConnected = false;
    private boolean mobileConnected = false;
    /**
     * True after the policy request is refused or fails, and false after it succeeds. While no
     * passport host is stored, a true value makes the receiver retry on reconnect.
     */
    private boolean policyRejected = false;
    /**
     * Set to true in continueInit for the KR publishment; otherwise changed only through
     * setSandboxMode.
     */
    private boolean sandboxMode = false;
    private boolean silentMode = false;
    private boolean released = false;
    /**
     * Set when the SDK activity request succeeds; nothing in this class clears it.
     */
    private boolean sdkActivityDone = false;

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private AGPHelper2()
    {

    }

    /**
     * Synchronized, so two threads calling at once cannot each create a helper.
     */
    public synchronized static AGPHelper2 getInstance()
    {
        if (instance == null)
        {
            instance = new AGPHelper2();
        }
        return instance;
    }

    /**
     * Drives the permission chain that init starts. While PermissionUtil is marked necessary, each
     * grant moves on to the next permission, and a final refusal sends the user to the app
     * settings and closes the game.
     */
    private OnPermissionCallback permissionCallback = new OnPermissionCallback()
    {
        @Override
        public void onActive(Activity activity, String permission)
        {
            // Granting storage access is what resumes initialization. continueInit runs only while
            // the chain is still marked necessary.
            if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                if (PermissionUtil.isNecessary())
                {
                    AGPHelper2.this.continueInit();
                }
            }
            if (PermissionUtil.isNecessary())
            {
                // Example with two entries in permissionList and permissionIndex 0. The storage
                // grant requests entry 0 and moves the index to 1. The grant of entry 0 requests
                // entry 1. The grant of entry 1 finds index 2 equal to the size and ends the
                // chain.
                if (permissionList != null && permissionIndex < permissionList.size())
                {
                    PermissionUtil.request(activity, permissionList.get(permissionIndex++), false, true, permissionCallback);
                }
                else
                {
                    // Clearing the flag ends the chain. After that, onActive stops requesting, and
                    // onClosed no longer opens settings or exits.
                    PermissionUtil.setNecessary(false);
                }
            }
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean alwaysDenied)
        {
            // A refusal only matters while the chain is necessary. The app's system settings page
            // is opened and the game activity is finished, so init does not complete.
            if (PermissionUtil.isNecessary())
            {
                AppUtil.openAppDetailSetting(activity);
                AGPHelper2.this.exitGame();
            }
        }

        @Override
        public void onContinue(Activity activity, String permission)
        {
            // Asks again for the same permission with the same flags, keeping the chain on this
            // entry.
            PermissionUtil.request(activity, permission, false, true, permissionCallback);
        }
    };

    /**
     * Does nothing when the activity or the listener is null, and then no init result is ever
     * reported. Success is reported only after the storage permission is granted and continueInit
     * has completed its callback.
     */
    public void init(final Activity activity, String initKey, AGPInitProcessListener initListener)
    {
        // If either argument is null, the call returns before touching any state.
        if (activity != null && initListener != null)
        {
            // The locale is fixed first, so resources read later during startup already use the
            // possibly forced English configuration.
            initLocale(activity);
            this.initKey = initKey;
            setInitListener(initListener);
            EglsBase.prepare(activity);
            getAppsFlyerHelper().checkState(EglsBase.gameActivity);
            getIgawHelper().checkState(EglsBase.gameActivity);
            // Storage permission is requested only after the base layer reports onInitOK.
            // Permissions are marked necessary first, which makes permissionCallback resume init
            // on the grant, walk permissionList, and treat a final refusal as fatal.
            EglsBase.init(3, new OnEglsBaseListener()
            {
                @Override
                public void onInitOK()
                {
                    PermissionUtil.setNecessary(true);
                    PermissionUtil.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false, true, permissionCallback);
                }
            });
        }
    }

    /**
     * Starts a login for loginAccount's type. Types 0 and 1 send a native request at once. Types 2
     * to 5 first sign in with the channel SDK, then send a bind request when bind is true, or a
     * channel login otherwise. The server's answer arrives later in handleResultFromPlatform.
     * isNeedLogout is passed only to the Google, Facebook and Tencent helpers.
     */
    public void login(Activity activity, boolean isNeedLogout, boolean bind, PlayerInfo loginAccount)
    {
        this.loginAccount = loginAccount;
        // The progress indicator is shown on the current page before any branch runs; each
        // channel's cancel or error callback hides it again.
        currentActivity.showProgress();
        // The account type must be a decimal string, or parseInt throws. A number outside 0 to 5
        // matches no branch and sends no request.
        int accountType = Integer.parseInt(this.loginAccount.getAccountType());
        // guest
        if (accountType == 0)
        {
            // Guests get a localized display name here; the request itself carries only the device
            // id.
            this.loginAccount.setDisplayName(activity.getString(R.string.egls_agp_text_guest));
            NativeManager.requestEglsGuestLogin(DeviceInfo.getDeviceId());
        }
        // egls account
        else if (accountType == 1)
        {
            // Type 1 needs a stored password. Without one, the user is sent back to the account login
            // page and this page is finished.
            if (this.loginAccount.getUserPassword() == null || this.loginAccount.getUserPassword().length() == 0)
            {
                // Without a stored password, a tip is shown, the account-login page is started and
                // this activity is finished. Progress on the current page is hidden before
                // returning, and no request is sent.
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(activity, AGPAccountLoginActivity.class));
                activity.finish();
                currentActivity.hideProgress();
                return;
            }
            this.loginAccount.setDisplayName("");
            // The stored account and password pass through AppUtil.deCode before they reach the
            // native request.
            NativeManager.requestEglsAccountLogin(AppUtil.deCode(this.loginAccount.getUserAccount()), AppUtil.deCode(this.loginAccount.getUserPassword()));
        }
        // google
        else if (accountType == 2)
        {
            // The Google, Facebook and Tencent branches differ only in helper, tip strings and
            // action codes. On success the channel token, uid and name are copied into
            // loginAccount, and the user account is cleared before the server request.
            AGSManager.getGoogleSignInHelper().requestLogin(activity, isNeedLogout, new GoogleSignInHelper.GoogleSignInCallback()
            {
                @Override
                public void onCancel()
                {
                    DebugLog.log("GoogleSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError()
                {
                    DebugLog.log("GoogleSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onSuccess(String channelToken, String openId, String displayName)
                {
                    DebugLog.log("GoogleSignInCallback -> onSuccess():uid = " + openId);
                    AGPHelper2.this.loginAccount.setChannelToken(channelToken);
                    AGPHelper2.this.loginAccount.setChannelUid(openId);
                    AGPHelper2.this.loginAccount.setDisplayName(displayName);
                    AGPHelper2.this.loginAccount.setUserAccount("", false);
                    if (bind)
                    {
                        // Bind passes the token before the uid, while the login call below passes
                        // the uid before the token. The action code is the enum's ordinal as a
                        // decimal string.
                        NativeManager.requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", channelToken, openId);
                    }
                    else
                    {
                        NativeManager.requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", openId, channelToken);
                    }
                }
            });
        }
        // facebook
        else if (accountType == 3)
        {
            AGSManager.getFacebookHelper().requestLogin(activity, isNeedLogout, new FacebookHelper.FacebookSignInCallback()
            {
                @Override
                public void onCancel()
                {
                    DebugLog.log("FacebookSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError()
                {
                    DebugLog.log("FacebookSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onSuccess(String channelToken, String openId, String displayName)
                {
                    DebugLog.log("FacebookSignInCallback -> onSuccess():uid = " + openId);
                    AGPHelper2.this.loginAccount.setChannelToken(channelToken);
                    AGPHelper2.this.loginAccount.setChannelUid(openId);
                    AGPHelper2.this.loginAccount.setDisplayName(displayName);
                    AGPHelper2.this.loginAccount.setUserAccount("", false);
                    if (bind)
                    {
                        NativeManager.requestChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", channelToken, openId);
                    }
                    else
                    {
                        NativeManager.requestChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", openId, channelToken);
                    }
                }
            });
        }
        // wechat
        else if (accountType == 4)
        {
            // WeChat takes no logout flag and returns only a token, so the uid is set empty. The
            // display name is filled in after the server replies, from the WeChat user-info lookup
            // in handleResultFromPlatform.
            AGSManager.getWeChatHelper().requestLogin(activity, new WeChatHelper.WeChatSignInCallback()
            {
                @Override
                public void onCancel()
                {
                    DebugLog.log("WeChatSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError(int errCode, String errMsg)
                {
                    DebugLog.log("WeChatSignInCallback -> onError():errCode = " + errCode);
                    DebugLog.log("WeChatSignInCallback -> onError():message = " + errMsg);
                    currentActivity.hideProgress();
                }

                @Override
                public void onSuccess(String channelToken)
                {
                    AGPHelper2.this.loginAccount.setChannelToken(channelToken);
                    AGPHelper2.this.loginAccount.setChannelUid("");
                    AGPHelper2.this.loginAccount.setUserAccount("", false);
                    if (bind)
                    {
                        // Bind and login both send an empty uid, in the same argument positions as
                        // the other channels.
                        NativeManager.requestChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", channelToken, "");
                    }
                    else
                    {
                        NativeManager.requestChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", channelToken);
                    }
                }
            });
        }
        // tencent
        else if (accountType == 5)
        {
            AGSManager.getTencentHelper().requestLogin(activity, isNeedLogout, new TencentHelper.TencentSignInCallback()
            {
                @Override
                public void onCancel()
                {
                    DebugLog.log("TencentSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError()
                {
                    DebugLog.log("TencentSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onSuccess(String openId, String channelToken, String displayName)
                {
                    DebugLog.log("TencentSignInCallback -> onSuccess():openId = " + openId);
                    AGPHelper2.this.loginAccount.setChannelToken(channelToken);
                    AGPHelper2.this.loginAccount.setChannelUid(openId);
                    AGPHelper2.this.loginAccount.setDisplayName(displayName);
                    AGPHelper2.this.loginAccount.setUserAccount("", false);
                    if (bind)
                    {
                        NativeManager.requestChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", channelToken, openId);
                    }
                    else
                    {
                        NativeManager.requestChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", openId, channelToken);
                    }
                }
            });
        }
    }

    /**
     * Copies role details from the host's bundle into the logged-in account and mirrors server id,
     * role id, level and VIP level to the native layer as strings. Missing keys fall back to empty
     * strings, level 1, balance 0 and VIP 0. Before any account is set the call does nothing; once
     * one is set, the bundle must not be null.
     */
    public void updateGameRole(Bundle bundle)
    {
        if (accountInfo != null)
        {
            accountInfo.setServerId(bundle.getString("serverId", ""));
            NativeManager.setSubgame(accountInfo.getServerId());
            accountInfo.setServerName(bundle.getString("serverName", ""));
            accountInfo.setRoleId(bundle.getString("roleId", ""));
            NativeManager.setRoleId(accountInfo.getRoleId());
            accountInfo.setRoleName(bundle.getString("roleName", ""));
            accountInfo.setRoleLevel(bundle.getInt("roleLevel", 1));
            NativeManager.setLevel(accountInfo.getRoleLevel() + "");
            accountInfo.setRoleBalance(bundle.getInt("roleBalance", 0));
            accountInfo.setVipLevel(bundle.getInt("vipLevel", 0));
            NativeManager.setVipLevel(accountInfo.getVipLevel() + "");
        }
    }

    /**
     * Only type "1" accounts persist their EGLS account in shared preferences under
     * "egls_agp_account". Passing null clears accountInfo without touching the stored value.
     */
    public void setAccountInfo(PlayerInfo accountInfo)
    {
        // getAccountType is compared with equals, so a non-null account must carry a type.
        if (accountInfo != null && accountInfo.getAccountType().equals("1"))
        {
            FileUtil.setSPString(EglsBase.gameActivity, "egls_agp_account", accountInfo.getEglsAccount());
        }
        this.accountInfo = accountInfo;
    }

    /**
     * Pushes the activity without checking for duplicates. onActivityStart and onActivityResume only add
     * activities that are missing.
     */
    public void onActivityCreate(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            currentActivity = activity;
            activityStack.push(activity);
            DebugLog.log("AGPHelper -> onCreate():" + activityStack.peek().getClass().getSimpleName());
        }
    }

    public void onRequestPermissionsResult(AGPBaseActivity activity, int requestCode, String[] permissions, int[] grantResults)
    {
    }

    /**
     * Activity results are passed to the social SDKs only when the current page is the index,
     * logged-in or guest-bind page; on any other page they are dropped.
     */
    public void onActivityResult(AGPBaseActivity activity, int requestCode, int resultCode, Intent data)
    {
        currentActivity = activity;
        if (isIndexPage() || isLoggedinPage() || isGuestBindPage())
        {
            // peek needs at least one page on the stack at this point.
            DebugLog.log("AGPHelper -> onActivityResult():" + activityStack.peek().getClass().getSimpleName());
            AGSManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityStart(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            currentActivity = activity;
            // An activity not yet on the stack is pushed. One already there but not on top is
            // moved to the top. Example: with stack [A, B, C] and C on top, search(A) is 3, so the
            // index is 3 - 3 = 0; A is removed from the bottom and pushed again, giving [B, C, A].
            if (!activityStack.contains(activity))
            {
                activityStack.push(activity);
            }
            else if (!activity.equals(activityStack.peek()))
            {
                int index = activityStack.size() - activityStack.search(activity);
                activityStack.remove(index);
                activityStack.push(activity);
            }
            DebugLog.log("AGPHelper -> onStart():" + activityStack.peek().getClass().getSimpleName());
            // activeCount counts started SDK pages and is decremented again in onActivityStop.
            activeCount++;
        }
    }

    public void onActivityResume(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            currentActivity = activity;
            // Same reordering as onActivityStart, without changing activeCount.
            if (!activityStack.contains(activity))
            {
                activityStack.push(activity);
            }
            else if (!activity.equals(activityStack.peek()))
            {
                int index = activityStack.size() - activityStack.search(activity);
                activityStack.remove(index);
                activityStack.push(activity);
            }
            DebugLog.log("AGPHelper -> onResume():" + activityStack.peek().getClass().getSimpleName());
        }
    }

    public void onActivityPause(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            // The activity must be on the stack. If search returns -1, the index becomes size + 1
            // and elementAt throws. The element found is the activity itself and is used only for
            // the log line.
            int index = activityStack.size() - activityStack.search(activity);
            DebugLog.log("AGPHelper -> onPause():" + activityStack.elementAt(index).getClass().getSimpleName());
            // Zero for both animation resources turns off the transition animation for this page
            // change.
            activity.overridePendingTransition(0, 0);
        }
    }

    public void onActivityStop(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            // Decremented before the stack lookup, matching the increment in onActivityStart.
            activeCount--;
            int index = activityStack.size() - activityStack.search(activity);
            DebugLog.log("AGPHelper -> onStop():" + activityStack.elementAt(index).getClass().getSimpleName());
        }
    }

    public void onActivityDestroy(AGPBaseActivity activity)
    {
        if (activity != null)
        {
            // Uses the same index calculation as onActivityStart, and the activity must still be on the
            // stack.
            int index = activityStack.size() - activityStack.search(activity);
            DebugLog.log("AGPHelper -> onDestroy():" + activityStack.elementAt(index).getClass().getSimpleName());
            // Removing by index takes the activity out of whatever position it holds, not only
            // from the top.
            activityStack.remove(index);
        }
    }

    public void setSilentMode(boolean silentMode)
    {
        this.silentMode = silentMode;
    }

    public boolean isSilentMode()
    {
        return silentMode;
    }

    public void setSandboxMode(boolean sandboxMode)
    {
        this.sandboxMode = sandboxMode;
    }

    public boolean isSandboxMode()
    {
        return sandboxMode;
    }

    /**
     * The first matching publishment wins, checked in the order CN, TW, KR, JP, US, SG. When none
     * matches, the code is an empty string.
     */
    public String getCurrencyCode()
    {
        return EglsBase.isCNPublishment() ? "CNY" : EglsBase.isTWPublishment() ? "TWD" : EglsBase.isKRPublishment() ? "KRW" : EglsBase.isJPPublishment() ? "JPY" : EglsBase.isUSPublishment() ? "USD" : EglsBase.isSGPublishment() ? "SGD" : "";
    }

    public void setResBasePackage(String packageName)
    {
        ResUtil.setFlavorsBasePackage(packageName);
    }

    public void setInitListener(AGPInitProcessListener initListener)
    {
        this.initListener = initListener;
    }

    public void setLoginListener(AGPLoginProcessListener loginListener)
    {
        this.loginListener = loginListener;
    }

    public void setRegisterListener(AGPRegisterProcessListenter registerListener)
    {
        this.registerListener = registerListener;
    }

    public void setClientPayListener(AGPClientPayProcessListener clientPayListener)
    {
        this.clientPayListener = clientPayListener;
    }

    public void setShareListener(AGPShareProcessListenter shareListener)
    {
        this.shareListener = shareListener;
    }

    public AGPInitProcessListener getInitListener()
    {
        return initListener;
    }

    public AGPLoginProcessListener getLoginListener()
    {
        return loginListener;
    }

    public AGPRegisterProcessListenter getRegisterListener()
    {
        return registerListener;
    }

    public AGPClientPayProcessListener getClientPayListener()
    {
        return clientPayListener;
    }

    public AGPShareProcessListenter getShareListener()
    {
        return shareListener;
    }

    public PlayerInfo getAccountInfo()
    {
        return accountInfo;
    }

    public void setSuccessCallback(OnSimpleActionCallback successCallback)
    {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(OnSimpleActionCallback failureCallback)
    {
        this.failureCallback = failureCallback;
    }

    public void setCancelCallback(OnSimpleActionCallback cancelCallback)
    {
        this.cancelCallback = cancelCallback;
    }

    public void setCloseCallback(OnSimpleActionCallback closeCallback)
    {
        this.closeCallback = closeCallback;
    }

    public List<String> getPermissionList()
    {
        return permissionList;
    }

    public ExecutorService getThreadPool()
    {
        return threadPool;
    }

    public OnSimpleActionCallback getSuccessCallback()
    {
        return successCallback;
    }

    public OnSimpleActionCallback getFailureCallback()
    {
        return failureCallback;
    }

    public OnSimpleActionCallback getCancelCallback()
    {
        return cancelCallback;
    }

    public OnSimpleActionCallback getCloseCallback()
    {
        return closeCallback;
    }

    public void setPermissionContent(String permissionContent)
    {
        EglsBase.permissionContent = permissionContent;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    /**
     * Only finishes the game activity. It does not unregister the receiver; release does that.
     */
    public void exitGame()
    {
        DebugLog.log("AGPHelper -> exitGame()");
        // With no game activity prepared, the call only logs.
        if (EglsBase.gameActivity != null)
        {
            EglsBase.gameActivity.finish();
        }
    }

    /**
     * The receiver exists only after continueInit has run. It is unregistered from
     * EglsBase.gameActivity, so that must still be the activity it was registered on.
     */
    public void release()
    {
        DebugLog.log("AGPHelper -> release()");
        if (receiver != null)
        {
            EglsBase.gameActivity.unregisterReceiver(receiver);
            // Clearing the field makes a repeated release skip unregistering.
            receiver = null;
        }
        released = false;
    }

    /**
     * Splits the version on dots and reads the first two parts as integers. The string needs at
     * least one dot and numeric parts, or parsing throws. The result is false when either part is
     * above 4: "4.4" gives true, "3.5" gives false because 5 > 4, and "5.0" gives false because 5
     * > 4.
     */
    public boolean isOverVersion(String playerVersion)
    {
        boolean valid = true;
        String[] verArray = playerVersion.split("[.]");
        int major = Integer.parseInt(verArray[0]);
        int minor = Integer.parseInt(verArray[1]);
        if (4 < major || 4 < minor)
        {
            valid = false;
        }
        DebugLog.log("AGPHelper -> isOverVersion(" + playerVersion + "):result = " + valid);
        return valid;
    }

    public AppsFlyerHelper getAppsFlyerHelper()
    {
        return AppsFlyerHelper.getInstance();
    }

    public IgawHelper getIgawHelper()
    {
        return IgawHelper.getInstance();
    }

    /**
     * Second stage of init, run once storage access is granted. Property files are loaded before
     * AGPHelper.init, and all further setup happens in its callback.
     */
    private void continueInit()
    {
        EglsBase.loadPropFiles();
        AGPHelper.init(initKey, new AGPHelper.InitCallback()
        {
            @Override
            public void onInit()
            {
                AGPHelper.applyDebugSettings();
                DebugLog.log("AGPHelper -> continueInit()");
                // KR publishments start in sandbox mode here, replacing any value set earlier
                // through setSandboxMode.
                if (EglsBase.isKRPublishment())
                {
                    AGPHelper2.this.setSandboxMode(true);
                }
                // The receiver is registered before the profile request at the end of this
                // callback, so the platform's reply broadcast has a receiver when it arrives.
                receiver = new PlatformReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.norlavex.support.RECEIVER");
                filter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                filter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // From Android 13 the export flag is supplied. RECEIVER_NOT_EXPORTED stops other
                // apps from sending the custom actions, while system broadcasts such as
                // connectivity changes still arrive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    EglsBase.gameActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    EglsBase.gameActivity.registerReceiver(receiver, filter);
                }
                // initListener is non-null here because init proceeds only with a listener.
                // Success is reported before the social SDKs, float menu and banner are set up,
                // and before the profile request returns.
                AGPHelper2.this.initListener.onInitProcess(Action.Client.SUCESS.ordinal(), "");
                AGSManager.initSDK(EglsBase.gameActivity);
                FloatMenuManager.getInstance().init(EglsBase.gameActivity);
                LoginBannerManager.getInstance().setActivity(EglsBase.gameActivity);
                // Starts the server handshake, whose result comes back through the receiver. The
                // server value is passed as a string.
                NativeManager.requestEglsSdkProfile(EglsBase.eglsPlatformServer + "");
            }
        });
    }

    private void initLocale(Activity activity)
    {
        // Reads the locale from the application's configuration. A language outside zh, en, ja, ko
        // and ru switches the application resources to English and reports en_US, while
        // languageCode and countryCode keep the device values. Example: fr with country FR gives
        // localeName en_US, languageCode fr and countryCode FR.
        Resources res = activity.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        languageCode = config.locale.getLanguage().toLowerCase();
        countryCode = config.locale.getCountry().toUpperCase();
        if (FormatUtil.isEmpty(countryCode))
        {
            // When the device reports no country, one is derived from the language through
            // DeviceInfo.
            countryCode = DeviceInfo.countryCodeOf(languageCode);
        }
        localeName = languageCode + "_" + countryCode;
        DebugLog.log("AGPHelper -> initResLocal():language = " + languageCode);
        DebugLog.log("AGPHelper -> initResLocal():country = " + countryCode);
        // contains is used, so any language string that includes one of these codes as a substring
        // counts as supported.
        if (!languageCode.contains("zh") && !languageCode.contains("en") && !languageCode.contains("ja") && !languageCode.contains("ko") && !languageCode.contains("ru"))
        {
            DisplayMetrics dm = res.getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            localeName = "en_US";
            // updateConfiguration changes the shared application resources, so pages created
            // afterwards use English.
            res.updateConfiguration(config, dm);
        }
        DebugLog.log("AGPHelper -> initResLocal():localName = " + localeName);
    }

    private boolean isIndexPage()
    {
        return currentActivity instanceof AGPIndexActivity;
    }

    private boolean isLoggedinPage()
    {
        return currentActivity instanceof AGPLoggedinActivity;
    }

    private boolean isAccountLoginPage()
    {
        return currentActivity instanceof AGPAccountLoginActivity;
    }

    private boolean isNewAccountPage()
    {
        return currentActivity instanceof AGPNewAccountActivity;
    }

    private boolean isGuestBindPage()
    {
        return currentActivity instanceof AGPGuestBindActivity;
    }

    /**
     * Central dispatcher for native results. Any state other than 0 or 2 is a platform reply and
     * is matched first on the request code, then on the response code. States 0 and 2 take the
     * failure path at the end. Requests with no branch here go to the current page unchanged.
     */
    private void handleResultFromPlatform(int state, int requestAction, int responseAction, String extraMessage)
    {
        DebugLog.log("AGPHelper -> handleResultFromPlatform("
                + state + "," + requestAction + "," + responseAction + (FormatUtil.isEmpty(extraMessage) ? "" :  "," + extraMessage) + ")");

        if (state != 2 && state != 0)   // 平台返回
        {
            if (requestAction == Action.Request.REQUEST_POLICY.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // A successful policy reply stores the passport host in memory and in shared
                    // preferences, records the client version status, starts loading the agreement
                    // and policy texts, and requests the SDK activity.
                    policyRejected = false;
                    AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_39));
                    passportHost = NativeManager.getPassportHost();
                    FileUtil.setSPString(EglsBase.gameActivity, "egls_passport_host", passportHost);
                    AGPHelper.clientVersionStatus = NativeManager.getClientVersionStatus();
                    // Each text is fetched over http from the passport host plus a path from the
                    // native layer. On arrival it is stored on AGPHelper and announced by
                    // broadcast, so an open rules page can refresh.
                    StringUtil.uriToString("http://" + passportHost + NativeManager.getAgreementURI(), new StringUtil.OnLoadStringCallback()
                    {
                        @Override
                        public void onLoaded(String value)
                        {
                            AGPHelper.agreementText = value;
                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });
                    StringUtil.uriToString("http://" + passportHost + NativeManager.getPolicyURI(), new StringUtil.OnLoadStringCallback()
                    {
                        @Override
                        public void onLoaded(String value)
                        {
                            AGPHelper.policyText = value;
                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });
                    // The SDK activity request follows straight after the text loads start,
                    // without waiting for them.
                    NativeManager.requestEglsSdkActivity("");
                }
                else
                {
                    // A refusal marks the policy as rejected; with no passport host stored yet,
                    // this lets a later reconnect retry the profile request. The platform message
                    // is shown as a toast.
                    policyRejected = true;
                    String passportMessage = NativeManager.getPassportMessage();
                    Toast.makeText(EglsBase.gameActivity, passportMessage, Toast.LENGTH_SHORT).show();
                    AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_40));
                }
            }
            else if (requestAction == Action.Request.SDK_ACTIVITY.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // Only success is recorded; other responses to this request change nothing
                    // here.
                    sdkActivityDone = true;
                }
            }
            else if (requestAction == Action.Request.REAL_NAME_AUTHENTICATION.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // The page sees the result first. On success the account is queried again with
                    // accountInfo's token, so accountInfo must have been set by an earlier login.
                    currentActivity.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
                    NativeManager.requestEglsAccountQuery(AGPHelper2.getInstance().getAccountInfo().getEglsToken());
                }
                else
                {
                    currentActivity.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
                }
            }
            else if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // The page is notified before the bookkeeping below. Only the index,
                    // logged-in, account-login and new-account pages complete a login here; on
                    // other pages a successful query stops after the page update.
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_8));
                    currentActivity.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
                    if (isIndexPage() || isLoggedinPage() || isAccountLoginPage() || isNewAccountPage())
                    {
                        // The server's token, uid, account, mobile and mail overwrite the fields
                        // on loginAccount, which must still be the object passed to login.
                        loginAccount.setEglsToken(NativeManager.getLoginToken());
                        loginAccount.setEglsUid(NativeManager.getLoginPassportAccountId());
                        loginAccount.setEglsAccount(NativeManager.getLoginPassportAccount(), false);
                        loginAccount.setMobile(NativeManager.getAccountMobile(), true);
                        loginAccount.setMail(NativeManager.getAccountMail(), true);
                        // The last-login mark is cleared before this account is saved.
                        AccountDatabase database = new AccountDatabase(currentActivity);
                        database.clearLastLogin();
                        // Any earlier row for this EGLS account is deleted before saveAccount
                        // writes the new one.
                        database.deleteAccount(loginAccount.getEglsAccount());
                        database.saveAccount(loginAccount);
                        database.close();
                        // loginAccount becomes accountInfo, which also stores the EGLS account in
                        // preferences for type 1.
                        setAccountInfo(loginAccount);
                        currentActivity.hideProgress();
                        // Analytics: the EGLS uid becomes the AppsFlyer customer id, and the login
                        // event carries the response code, token, uid, account and platform
                        // message.
                        getInstance().getAppsFlyerHelper().setCustomerUserId(loginAccount.getEglsUid());
                        Map<String, Object> param = new HashMap<>();
                        param.put("resultCode", responseAction);
                        param.put("eglsToken", loginAccount.getEglsToken());
                        param.put("eglsUid", loginAccount.getEglsUid());
                        param.put("eglsAccount", loginAccount.getEglsAccount());
                        param.put("msg", extraMessage);
                        getInstance().getAppsFlyerHelper().trackEventCustom(currentActivity, "login", param);
                        getIgawHelper().eventIgawSocialLogin();
                        // A new BannerManager is created on each completed login and attached to
                        // the current page. The login banner then shows a localized prefix plus
                        // the account's shown name.
                        this.bannerManager = new BannerManager();
                        this.bannerManager.attach(currentActivity);
                        String showContent = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_72)
                                + getAccountInfo().getShownName();
                        LoginBannerManager.getInstance().show(showContent, initialized);
                        if (loginListener != null)
                        {
                            // The listener's last argument here is the account type, while the
                            // failure branches below pass the platform message in that position.
                            loginListener.onLoginProcess(responseAction, loginAccount.getEglsToken(), loginAccount.getEglsUid(), loginAccount.getAccountType());
                        }
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    currentActivity.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
                }
            }
            else if (requestAction == Action.Request.BIND_THIRD_FACEBOOK.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // Binding success turns off the forced logout and reloads the last saved
                    // account before the page is notified; no account query is sent on this path.
                    AGPHelper.setNeedLogout(false);
                    AGPHelper2.this.restoreSavedAccount(state, requestAction, responseAction, extraMessage);
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
                else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal())
                {
                    // ACCOUNT_REPEAT shows a channel-specific tip instead of the server text, and
                    // each bind branch uses its own string.
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_32));
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
            }
            else if (requestAction == Action.Request.BIND_THIRD_GOOGLE.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    AGPHelper2.this.restoreSavedAccount(state, requestAction, responseAction, extraMessage);
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
                else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_31));
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
            }
            else if (requestAction == Action.Request.BIND_THIRD_QQ.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    AGPHelper2.this.restoreSavedAccount(state, requestAction, responseAction, extraMessage);
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
                else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_66));
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
            }
            else if (requestAction == Action.Request.BIND_THIRD_WE_CHAT.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_29));
                    String tempAccessToken = "";
                    String tempOpenId = "";
                    try
                    {
                        // The native account extension is parsed as JSON for the WeChat access
                        // token and openId. If parsing fails, the stack trace is printed, both
                        // values stay empty, and the user-info request is still sent.
                        String tempExt = NativeManager.getAccountExt();
                        JSONObject jsonExt = new JSONObject(tempExt);
                        tempAccessToken = jsonExt.optString("accessToken", "");
                        tempOpenId = jsonExt.optString("openId", "");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    AGSManager.getWeChatHelper().requestUserInfo(tempAccessToken, tempOpenId, new WeChatHelper.RequestUserInfoCallback()
                    {
                        @Override
                        public void onResponse(String nickName, int sex, String headPortraitUrl)
                        {
                            // The nickname is taken from the user-info response before the saved
                            // account is restored, whether or not the user-info request succeeded.
                            AGPHelper.setNeedLogout(false);
                            AGPHelper2.this.loginAccount.setDisplayName(nickName);
                            AGPHelper2.this.restoreSavedAccount(state, requestAction, responseAction, extraMessage);
                        }
                    });
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
                else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal())
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_60));
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                }
            }
            else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    // Channel login success clears the forced logout and queries the account with
                    // the fresh login token. The QUERY_ACCOUNT reply then completes the login.
                    AGPHelper.setNeedLogout(false);
                    NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    // LOGIN_FAIL makes the next login log out of the channel first. It builds a
                    // tip from two localized halves around the channel name and reports
                    // onTokenFailure.
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_facebook);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        // Other responses report the code with null token and uid, passing the
                        // platform message where the account type usually goes.
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_google);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_qq);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    String tempAccessToken = "";
                    String tempOpenId = "";
                    try
                    {
                        String tempExt = NativeManager.getAccountExt();
                        JSONObject jsonExt = new JSONObject(tempExt);
                        tempAccessToken = jsonExt.optString("accessToken", "");
                        tempOpenId = jsonExt.optString("openId", "");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    AGSManager.getWeChatHelper().requestUserInfo(tempAccessToken, tempOpenId, new WeChatHelper.RequestUserInfoCallback()
                    {
                        @Override
                        public void onResponse(String nickName, int sex, String headPortraitUrl)
                        {
                            // Unlike the other channels, WeChat login waits for the user-info
                            // lookup. The nickname becomes the display name and the type is set to
                            // "4" before the account query is sent.
                            AGPHelper2.this.loginAccount.setDisplayName(nickName);
                            AGPHelper2.this.loginAccount.setAccountType("4");
                            NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                        }
                    });
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_wechat);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else if (requestAction == Action.Request.LOGIN.ordinal())
            {
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                }
                else if (responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal())
                {
                    // A rejected password reopens the account-login page with the attempted
                    // account type and user account, marked as not another account, and finishes
                    // the current page.
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOtherAccount", false);
                    bundle.putString("accountType", loginAccount.getAccountType());
                    bundle.putString("userAccount", loginAccount.getUserAccount());
                    Intent intent = new Intent(currentActivity, AGPAccountLoginActivity.class);
                    intent.putExtras(bundle);
                    currentActivity.startActivity(intent);
                    currentActivity.finish();
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_egls);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else if (requestAction == Action.Request.LOGIN_QUICK.ordinal())
            {
                // Guest login results follow the channel login pattern, with the guest label in
                // the failure tip.
                if (responseAction == Action.Response.SUCCESS.ordinal())
                {
                    AGPHelper.setNeedLogout(false);
                    NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
                }
                else if (responseAction == Action.Response.LOGIN_FAIL.ordinal())
                {
                    currentActivity.hideProgress();
                    AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                    AGPHelper.setNeedLogout(true);
                    String tipLogin = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                    tipLogin += currentActivity.getString(R.string.egls_agp_text_guest);
                    tipLogin += currentActivity.getString(R.string.egls_agp_sys_tip_4);
                    LogUtil.toast(currentActivity, tipLogin);
                    if (loginListener != null)
                    {
                        loginListener.onTokenFailure();
                    }
                }
                else
                {
                    currentActivity.hideProgress();
                    LogUtil.toast(currentActivity, extraMessage);
                    if (loginListener != null)
                    {
                        loginListener.onLoginProcess(responseAction, null, null, extraMessage);
                    }
                }
            }
            else
            {
                currentActivity.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
            }
        }
        else
        {
            // Policy failures go to the init listener as an error. Other failures show a generic
            // tip on the game activity, since no SDK page may be open yet.
            if (requestAction == Action.Request.REQUEST_POLICY.ordinal())
            {
                // On a policy failure, the error passed to the init listener carries the passport
                // message.
                if (getInitListener() != null)
                {
                    AGPHelper2.getInstance().getInitListener().onInitProcess(Action.Client.ERROR.ordinal(), NativeManager.getPassportMessage());
                }
                policyRejected = true;
            }
            else
            {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_5));
            }
            if (currentActivity != null)
            {
                currentActivity.hideProgress();
            }
        }
    }

    /**
     * Handles the platform result broadcast, the two loaded-text broadcasts and connectivity
     * changes. It is registered in continueInit and unregistered in release.
     */
    private class PlatformReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents with no action are ignored.
            if (intent != null && intent.getAction() != null)
            {
                if (intent.getAction().equals("com.norlavex.support.RECEIVER"))
                {
                    // The broadcast carries only the state, which defaults to 0 (the failure path)
                    // when absent. The request code, response code and message are read from the
                    // native layer on receipt, so they describe its most recent request.
                    int state = intent.getIntExtra("state", 0);
                    AGPDebugUtil.printInfo("state = " + state);
                    int requestAction = NativeManager.getPassportRequestAction();
                    AGPDebugUtil.printInfo("requestAction = " + requestAction);
                    int responseAction = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("responseAction = " + responseAction);
                    String extraMessage = NativeManager.getPassportMessage();
                    AGPHelper2.this.handleResultFromPlatform(state, requestAction, responseAction, extraMessage);
                }
                else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT"))
                {
                    // A loaded text is applied only if the rules page is showing. Otherwise the
                    // broadcast is ignored, and the text remains stored on AGPHelper.
                    if (currentActivity instanceof AGPCheckRulesActivity)
                    {
                        ((AGPCheckRulesActivity)currentActivity).refreshAgreement();
                    }
                }
                else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY"))
                {
                    if (currentActivity instanceof AGPCheckRulesActivity)
                    {
                        ((AGPCheckRulesActivity)currentActivity).refreshOperationPolicy();
                    }
                }
                else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    // The connectivity manager is fetched again on each change, and the active
                    // network is classified.
                    AGPHelper2.this.connectivityManager = (ConnectivityManager)EglsBase.gameActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = AGPHelper2.this.connectivityManager.getActiveNetworkInfo();
                    networkAvailable = false;
                    wifiConnected = false;
                    mobileConnected = false;
                    if (networkInfo == null)
                    {
                        networkAvailable = false;
                        wifiConnected = false;
                        mobileConnected  = false;
                    }
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        networkAvailable = true;
                        wifiConnected = true;
                    }
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        networkAvailable = true;
                        mobileConnected = true;
                    }
                    // Reconnecting retries the profile request on the thread pool only while the
                    // policy is rejected and no passport host has been stored.
                    if (networkAvailable && policyRejected && FormatUtil.isEmpty(passportHost))
                    {
                        AGPHelper2.getInstance().getThreadPool().execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NativeManager.requestEglsSdkProfile(EglsBase.eglsPlatformServer + "");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Loads the most recent account row into loginAccount after a successful bind and rewrites the
     * database so that account is saved from loginAccount. It then makes loginAccount the
     * accountInfo and passes the original result to the current page. With no row, loginAccount
     * keeps what login set, and the page is still notified.
     */
    private void restoreSavedAccount(int state, int requestAction, int responseAction, String message)
    {
        AccountDatabase db = new AccountDatabase(currentActivity);
        Cursor cursor = db.getLastAccount();
        if (cursor != null && cursor.moveToFirst())
        {
            // getColumnIndex returns -1 for a missing column, and getString then fails, so the
            // table must have these four columns.
            String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
            loginAccount.setLoginType(loginType);
            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
            loginAccount.setEglsAccount(eglsAccount, false);
            String uid = cursor.getString(cursor.getColumnIndex("egls_uid"));
            loginAccount.setEglsUid(uid);
            String token = cursor.getString(cursor.getColumnIndex("egls_token"));
            loginAccount.setEglsToken(token);
            // The row for the account just read is deleted and loginAccount is saved in its place,
            // after updateAccount is called with the egls_account column and that account.
            db.clearLastLogin();
            db.deleteAccount(eglsAccount);
            db.updateAccount("egls_account", loginAccount.getEglsAccount());
            db.saveAccount(loginAccount);
        }
        // The cursor is closed whether or not it had a row, and the database after it.
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        // Runs even when no saved row was found.
        AGPHelper2.getInstance().setAccountInfo(loginAccount);
        currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
    }
}
