/*
 * Runs the returning-player login screen. initData reads the most recent stored account and all
 * stored accounts from AccountDatabase and decides whether the frame starts shown. Then either the
 * last account logs in at once or the screen waits for the user. The frame switches between a
 * last-account view (name, channel icon, confirm, switch, register) and a channel-picker view;
 * changeUI draws both from the shared isSelectChannel flag. Logins go to AGPHelper2 and their
 * outcome arrives in handleResultFromPlatform, the stored-account picker answers through
 * onActivityResult, and closeSelf is the one place that calls finish.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.LoginBannerManager;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;

public class AGPLoggedinActivity extends AGPBaseActivity implements View.OnClickListener {

    /**
     * True while the channel picker is shown. It is seeded from the intent extra, set by the
     * switch button, and cleared by close or back outside KR builds.
     */
    private boolean isSelectChannel = false;
    /**
     * Set only when the platform reports success; after that the back key is swallowed without
     * cancelling anything.
     */
    private boolean isLogin = false;
    /**
     * Whether the frame starts shown. initData computes it, and initViews and the switch button
     * pass it to changeUI.
     */
    private boolean isVisible = true;
    /**
     * Display name from the last stored row's extra_3 column; when it is empty, changeUI falls
     * back to the decoded user account.
     */
    private String lastNickName = null;

    /**
     * Every stored account in cursor order. onActivityResult indexes it by the position the picker
     * returns, so its order must match what was sent to the picker.
     */
    private ArrayList<PlayerInfo> eglsAgpPlayerList;

    /**
     * Account used by confirm and automatic login, replaced by the picker's choice.
     * setLoggedinAGPPlayer always creates it, so it is non-null even when no row exists.
     */
    private PlayerInfo lastAGPPlayer = null;
    /**
     * A fresh PlayerInfo is built on each channel button press, carrying only an account type
     * (plus a display name for guest).
     */
    private PlayerInfo otherAGPPlayer = null;

    private ConstraintLayout clLoggedinFrame;
    private ImageButton ibLoggedinClose;
    private ImageView ivLoggedinChannelLast;
    private TextView tvLoggedinNicknameLast;
    private Button btnLoggedinConfirm;
    private Button btnLoggedinChannel;
    private TextView tvLoggedinHyphen;
    private Button btnLoggedinRegister;
    private TextView tvLoggedinTip;
    private ImageButton ibLoggedinChannelGuest;
    private ImageButton ibLoggedinChannelEgls;
    private ImageButton ibLoggedinChannelWeChat;
    private ImageButton ibLoggedinChannelQQ;
    private ImageButton ibLoggedinChannelGoogle;
    private ImageButton ibLoggedinChannelFacebook;
    private ImageButton ibLoggedinChannelGoogleKR;
    private ImageButton ibLoggedinChannelFacebookKR;
    private Button btnLoggedinGuestLoginKR;
    private ImageView ivLoggedinLineKR;
    private TextView tvLoggedinWarningKR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before initViews, because changeUI there reads isVisible,
        // isSelectChannel and lastAGPPlayer.
        initData();

        setContentView(com.norlavex.agp.R.layout.egls_agp_loggedin_layout);

        initViews();

        LoginBannerManager.getInstance().dismiss();

        // In auto or quick mode, initData has hidden the frame, so the last account logs in at
        // once. When AGPHelper.isNeedLogout() is true the frame stays visible and waits for the user.
        if (!isSelectChannel) {
            // In the automatic modes, log in with the last account right away
            if (AGPHelper.isAutoLoginMode() && !AGPHelper.isNeedLogout()) {
                lastAccountLogin();
            } else if (AGPHelper.isQuickLoginMode() && !AGPHelper.isNeedLogout()) {
                lastAccountLogin();
            }
        }
    }

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        // On success the screen records the login and closes. On failure the progress is hidden;
        // in auto or quick mode the screen also closes, otherwise the frame stays for another
        // attempt.
        if (responseAction == Action.Response.SUCCESS.ordinal()) {
            isLogin = true;
            closeSelf();
        } else {
            hideProgress();
            if (AGPHelper.isAutoLoginMode() || AGPHelper.isQuickLoginMode()) {
                closeSelf();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the stored-account picker result is handled. On success, the position extra
        // (default 0) picks from eglsAgpPlayerList, so position 2 selects the third stored row,
        // and that account logs in. On ADD, AGPAccountLoginActivity opens and this screen closes.
        // Any other result re-shows the frame that was hidden when the picker opened.
        if (requestCode == Action.Client.SELECT_EXIST_ACCOUNT.ordinal()) {
            if (resultCode == Action.Client.SELECT_EXIST_ACCOUNT_SUCCESS.ordinal()) {
                int position = data.getIntExtra("position", 0);
                lastAGPPlayer = eglsAgpPlayerList.get(position);
                lastAccountLogin();
            } else if (resultCode == Action.Client.SELECT_EXIST_ACCOUNT_ADD.ordinal()) {
                startActivity(new Intent(this, AGPAccountLoginActivity.class));
                closeSelf();
            } else {
                clLoggedinFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // In the picker outside KR builds, close returns to the last-account view and re-enables
        // confirm. On KR builds, or from the last-account view, it calls the login listener's
        // onLoginCancel when one is set and closes.
        if (view.equals(ibLoggedinClose)) {
            if (isSelectChannel) {
                if (EglsBase.isKRPublishment()) {
                    if (AGPHelper2.getInstance().getLoginListener() != null) {
                        AGPHelper2.getInstance().getLoginListener().onLoginCancel();
                    }
                    closeSelf();
                } else {
                    isSelectChannel = false;
                    changeUI(true);
                    btnLoggedinConfirm.setClickable(true);
                }
            } else {
                if (AGPHelper2.getInstance().getLoginListener() != null) {
                    AGPHelper2.getInstance().getLoginListener().onLoginCancel();
                }
                closeSelf();
            }
        } else if (view.equals(btnLoggedinRegister)) {
            // Register opens AGPNewAccountActivity with clientAction set to REGISTER and closes
            // this screen.
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            intent.putExtra("clientAction", Action.Client.REGISTER.ordinal());
            startActivity(intent);
            closeSelf();
        } else if (view.equals(btnLoggedinConfirm)) {
            lastAccountLogin();
        } else if (view.equals(btnLoggedinChannel)) {
            // Confirm is made unclickable while picking. On KR builds changeUI never hides it, so
            // this alone keeps it from firing; the close and back paths restore it.
            btnLoggedinConfirm.setClickable(false);
            isSelectChannel = true;
            changeUI(isVisible);
        } else if (view.equals(ibLoggedinChannelGuest) || view.equals(btnLoggedinGuestLoginKR)) {
            // Guest login uses account type "0" with the localized guest name. changeUI hides the
            // guest button in the picker when the last account already has that type.
            otherAGPPlayer = new PlayerInfo();
            otherAGPPlayer.setDisplayName(getString(com.norlavex.agp.R.string.egls_agp_text_guest));
            otherAGPPlayer.setAccountType("0");
            AGPHelper2.getInstance().login(this, true, false, otherAGPPlayer);
        } else if (view.equals(ibLoggedinChannelEgls)) {
            // With stored accounts, the list goes to AGPExistAccountActivity and the frame is
            // hidden until the result comes back. With none, the screen goes straight to
            // AGPAccountLoginActivity and closes.
            if (eglsAgpPlayerList != null && eglsAgpPlayerList.size() > 0) {
                Intent intent = new Intent(this, AGPExistAccountActivity.class);
                intent.putExtra("eglsPlayerList", eglsAgpPlayerList);
                clLoggedinFrame.setVisibility(View.GONE);
                startActivityForResult(intent, Action.Client.SELECT_EXIST_ACCOUNT.ordinal());
            } else {
                startActivity(new Intent(this, AGPAccountLoginActivity.class));
                closeSelf();
            }
        } else if (view.equals(ibLoggedinChannelWeChat)) {
            // WeChat ("4") and QQ ("5") differ only in account type; both pass true as the second
            // login argument whatever isNeedLogout returns.
            otherAGPPlayer = new PlayerInfo();
            otherAGPPlayer.setAccountType("4");
            AGPHelper2.getInstance().login(this, true, false, otherAGPPlayer);
        } else if (view.equals(ibLoggedinChannelQQ)) {
            otherAGPPlayer = new PlayerInfo();
            otherAGPPlayer.setAccountType("5");
            AGPHelper2.getInstance().login(this, true, false, otherAGPPlayer);
        } else if (view.equals(ibLoggedinChannelGoogle) || view.equals(ibLoggedinChannelGoogleKR)) {
            // The standard and KR Google buttons share this branch with account type "2".
            otherAGPPlayer = new PlayerInfo();
            otherAGPPlayer.setAccountType("2");
            // Existing achievement sign-in is cleared before switching to a Google or Facebook
            // account, but only when AGPHelper.isNeedLogout().
            if (AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPHelper.isNeedLogout()) {
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }
            // On KR builds the second login argument follows AGPHelper.isNeedLogout(); elsewhere it
            // is always true.
            if (EglsBase.isKRPublishment()) {
                AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, otherAGPPlayer);
            } else {
                AGPHelper2.getInstance().login(this, true, false, otherAGPPlayer);
            }
        } else if (view.equals(ibLoggedinChannelFacebook) || view.equals(ibLoggedinChannelFacebookKR)) {
            // Mirrors the Google branch with account type "3", covering both Facebook buttons.
            otherAGPPlayer = new PlayerInfo();
            otherAGPPlayer.setAccountType("3");
            if (AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPHelper.isNeedLogout()) {
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }
            if (EglsBase.isKRPublishment()) {
                AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, otherAGPPlayer);
            } else {
                AGPHelper2.getInstance().login(this, true, false, otherAGPPlayer);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and it is always consumed. Before a successful
        // login it behaves like the close button; after one it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isLogin) {
                if (isSelectChannel) {
                    if (EglsBase.isKRPublishment()) {
                        if (AGPHelper2.getInstance().getLoginListener() != null) {
                            AGPHelper2.getInstance().getLoginListener().onLoginCancel();
                        }
                        closeSelf();
                    } else {
                        btnLoggedinConfirm.setClickable(true);
                        isSelectChannel = false;
                        changeUI(true);
                    }
                } else {
                    if (AGPHelper2.getInstance().getLoginListener() != null) {
                        AGPHelper2.getInstance().getLoginListener().onLoginCancel();
                    }
                    closeSelf();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The parameter shadows the field of the same name. When it is false the frame is simply
     * hidden. On KR builds the frame shows the KR guest button, line and warning, plus the KR
     * Google and Facebook buttons only when enabled, whatever isSelectChannel holds. Elsewhere
     * isSelectChannel chooses between the picker and the last-account view.
     */
    private void changeUI(boolean isVisible) {
        if (isVisible) {
            clLoggedinFrame.setVisibility(View.VISIBLE);
            if (EglsBase.isKRPublishment()) {
                if (AGPHelper.googleLoginEnabled) {
                    ibLoggedinChannelGoogleKR.setVisibility(View.VISIBLE);
                }
                if (AGPHelper.facebookLoginEnabled) {
                    ibLoggedinChannelFacebookKR.setVisibility(View.VISIBLE);
                }
                btnLoggedinGuestLoginKR.setVisibility(View.VISIBLE);
                ivLoggedinLineKR.setVisibility(View.VISIBLE);
                tvLoggedinWarningKR.setVisibility(View.VISIBLE);
            } else {
                if (isSelectChannel) {
                    ivLoggedinChannelLast.setVisibility(View.GONE);
                    tvLoggedinNicknameLast.setVisibility(View.GONE);
                    btnLoggedinConfirm.setVisibility(View.GONE);
                    btnLoggedinChannel.setVisibility(View.GONE);
                    tvLoggedinHyphen.setVisibility(View.GONE);
                    btnLoggedinRegister.setVisibility(View.GONE);
                    tvLoggedinTip.setVisibility(View.VISIBLE);
                    // The guest button is left out when the last account already has the guest
                    // type "0".
                    if (!lastAGPPlayer.getAccountType().equals("0")) {
                        ibLoggedinChannelGuest.setVisibility(View.VISIBLE);
                    }
                    // The Egls button always appears in the picker; the other channel buttons
                    // appear only when their AGPHelper flag is enabled.
                    ibLoggedinChannelEgls.setVisibility(View.VISIBLE);
                    if (AGPHelper.wechatLoginEnabled) {
                        ibLoggedinChannelWeChat.setVisibility(View.VISIBLE);
                    }
                    if (AGPHelper.qqLoginEnabled) {
                        ibLoggedinChannelQQ.setVisibility(View.VISIBLE);
                    }
                    if (AGPHelper.googleLoginEnabled) {
                        ibLoggedinChannelGoogle.setVisibility(View.VISIBLE);
                    }
                    if (AGPHelper.facebookLoginEnabled) {
                        ibLoggedinChannelFacebook.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Going back to the last-account view hides every picker button and restores
                    // the last-account controls.
                    tvLoggedinTip.setVisibility(View.GONE);
                    ibLoggedinChannelGuest.setVisibility(View.GONE);
                    ibLoggedinChannelEgls.setVisibility(View.GONE);
                    ibLoggedinChannelWeChat.setVisibility(View.GONE);
                    ibLoggedinChannelQQ.setVisibility(View.GONE);
                    ibLoggedinChannelGoogle.setVisibility(View.GONE);
                    ibLoggedinChannelFacebook.setVisibility(View.GONE);
                    ivLoggedinChannelLast.setVisibility(View.VISIBLE);
                    tvLoggedinNicknameLast.setVisibility(View.VISIBLE);
                    btnLoggedinConfirm.setVisibility(View.VISIBLE);
                    btnLoggedinChannel.setVisibility(View.VISIBLE);
                    tvLoggedinHyphen.setVisibility(View.VISIBLE);
                    btnLoggedinRegister.setVisibility(View.VISIBLE);
                    // The shown name is lastNickName, or the decoded user account when that is
                    // empty. Emails and phone numbers are then masked by FormatUtil, so an empty
                    // nickname with a stored email account shows the hidden-email form.
                    String shownName = this.lastNickName;
                    if (FormatUtil.isEmpty(shownName)) {
                        shownName = AppUtil.deCode(lastAGPPlayer.getUserAccount());
                    }
                    if (FormatUtil.isEmail(shownName)) {
                        shownName = FormatUtil.hideEmail(shownName);
                    } else if (FormatUtil.isPhoneNumber(shownName)) {
                        shownName = FormatUtil.hidePhoneNumber(shownName);
                    }
                    tvLoggedinNicknameLast.setText(shownName);
                    // The icon is chosen by account type. Comparing from the constant side means a
                    // null type matches no branch, and any unmatched type keeps the layout's
                    // default image.
                    if ("0".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_76);
                    } else if ("1".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_75);
                    } else if ("4".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_111);
                    } else if ("5".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_102);
                    } else if ("2".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_70_1);
                    } else if ("3".equals(lastAGPPlayer.getAccountType())) {
                        ivLoggedinChannelLast.setImageResource(R.drawable.kr_69);
                    }
                }
            }
        } else {
            // Auto and quick mode reach here through initViews, so the frame stays hidden while
            // the last account logs in.
            clLoggedinFrame.setVisibility(View.GONE);
        }
    }

    private void lastAccountLogin() {
        // Shared by automatic start, confirm and picker selection. Unlike the channel buttons, it
        // passes isNeedLogout as the second argument.
        AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, lastAGPPlayer);
    }

    private void closeSelf() {
        // In auto or quick mode the need-logout flag is reset before finishing. The next opening
        // in those modes then passes the isNeedLogout check in onCreate and logs in at once.
        if (AGPHelper.isAutoLoginMode() || AGPHelper.isQuickLoginMode()) {
            AGPHelper.setNeedLogout(false);
        }
        finish();
    }

    private void initData() {
        // The flag comes from the launching intent and defaults to false.
        if (getIntent() != null) {
            isSelectChannel = getIntent().getBooleanExtra("isSelectChannel", false);
        }

        // Later checks override earlier ones. Auto or quick mode hides the frame, but isNeedLogout
        // or isSelectChannel forces it shown; quick mode with isNeedLogout true therefore shows
        // the frame.
        if (AGPHelper.isAutoLoginMode() || AGPHelper.isQuickLoginMode()) {
            isVisible = false;
        }

        if (AGPHelper.isNeedLogout()) {
            isVisible = true;
        }

        if (isSelectChannel) {
            isVisible = true;
        }

        // Both account loads finish before any view exists, so changeUI and onClick can rely on
        // lastAGPPlayer and eglsAgpPlayerList.
        setLoggedinAGPPlayer();
        setExistEglsAGPPlayer();
    }

    private void initViews() {
        // The frame, last icon, name, hyphen, tip, line and warning views get no listener; they
        // are display only.
        clLoggedinFrame = findViewById(com.norlavex.agp.R.id.cl_loggedin_frame);
        ibLoggedinClose = findViewById(com.norlavex.agp.R.id.ib_loggedin_close);
        ibLoggedinClose.setOnClickListener(this);
        ivLoggedinChannelLast = findViewById(com.norlavex.agp.R.id.iv_loggedin_channel_last);
        tvLoggedinNicknameLast = findViewById(com.norlavex.agp.R.id.tv_loggedin_nickname_last);
        btnLoggedinConfirm = findViewById(com.norlavex.agp.R.id.btn_loggedin_confirm);
        btnLoggedinConfirm.setOnClickListener(this);
        btnLoggedinChannel = findViewById(com.norlavex.agp.R.id.btn_loggedin_channel);
        btnLoggedinChannel.setOnClickListener(this);
        tvLoggedinHyphen = findViewById(com.norlavex.agp.R.id.tv_loggedin_hyphen);
        btnLoggedinRegister = findViewById(com.norlavex.agp.R.id.btn_loggedin_register);
        btnLoggedinRegister.setOnClickListener(this);
        tvLoggedinTip = findViewById(com.norlavex.agp.R.id.tv_loggedin_tip);
        ibLoggedinChannelGuest = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_guest);
        ibLoggedinChannelGuest.setOnClickListener(this);
        ibLoggedinChannelEgls = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_egls);
        ibLoggedinChannelEgls.setOnClickListener(this);
        ibLoggedinChannelWeChat = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_wechat);
        ibLoggedinChannelWeChat.setOnClickListener(this);
        ibLoggedinChannelQQ = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_qq);
        ibLoggedinChannelQQ.setOnClickListener(this);
        ibLoggedinChannelGoogle = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_google);
        ibLoggedinChannelGoogle.setOnClickListener(this);
        ibLoggedinChannelFacebook = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_facebook);
        ibLoggedinChannelFacebook.setOnClickListener(this);
        ibLoggedinChannelGoogleKR = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_google_kr);
        ibLoggedinChannelGoogleKR.setOnClickListener(this);
        ibLoggedinChannelFacebookKR = findViewById(com.norlavex.agp.R.id.ib_loggedin_channel_facebook_kr);
        ibLoggedinChannelFacebookKR.setOnClickListener(this);
        btnLoggedinGuestLoginKR = findViewById(com.norlavex.agp.R.id.btn_loggedin_guest_login_kr);
        btnLoggedinGuestLoginKR.setOnClickListener(this);
        ivLoggedinLineKR = findViewById(com.norlavex.agp.R.id.iv_loggedin_line_kr);
        tvLoggedinWarningKR = findViewById(com.norlavex.agp.R.id.tv_loggedin_warning_kr);

        // changeUI runs once at the end because it touches nearly every view found above.
        changeUI(isVisible);
    }

    /**
     * 查询最后一次登录的账号
     */
    private void setLoggedinAGPPlayer() {
        // An empty PlayerInfo is created first so lastAGPPlayer is never null. Fields are copied,
        // and the player registered through AGPHelper2.setAccountInfo, only when the cursor has a
        // first row.
        lastAGPPlayer = new PlayerInfo();

        AccountDatabase accountDatabase = new AccountDatabase(this);

        Cursor lastAccount = accountDatabase.getLastAccount();
        if (lastAccount.moveToFirst()) {
            String accountType = lastAccount.getString(lastAccount.getColumnIndex("account_type"));
            lastAGPPlayer.setAccountType(accountType);
            String loginType = lastAccount.getString(lastAccount.getColumnIndex("login_type"));
            lastAGPPlayer.setLoginType(loginType);
            String userAccount = lastAccount.getString(lastAccount.getColumnIndex("user_account"));
            lastAGPPlayer.setUserAccount(userAccount, false);
            String eglsAccount = lastAccount.getString(lastAccount.getColumnIndex("egls_account"));
            lastAGPPlayer.setEglsAccount(eglsAccount, false);
            String userPassword = lastAccount.getString(lastAccount.getColumnIndex("user_password"));
            lastAGPPlayer.setUserPassword(userPassword, false);
            String eglsUid = lastAccount.getString(lastAccount.getColumnIndex("egls_uid"));
            lastAGPPlayer.setEglsUid(eglsUid);
            String channelUid = lastAccount.getString(lastAccount.getColumnIndex("channel_uid"));
            lastAGPPlayer.setChannelUid(channelUid);
            String eglsToken = lastAccount.getString(lastAccount.getColumnIndex("egls_token"));
            lastAGPPlayer.setEglsToken(eglsToken);
            String channelToken = lastAccount.getString(lastAccount.getColumnIndex("channel_token"));
            lastAGPPlayer.setChannelToken(channelToken);
            // The display name is stored in the extra_3 column; it is also cached in lastNickName
            // for changeUI.
            String displayName = lastAccount.getString(lastAccount.getColumnIndex("extra_3"));
            lastNickName = displayName;
            lastAGPPlayer.setDisplayName(displayName);
            AGPHelper2.getInstance().setAccountInfo(lastAGPPlayer);
        }

        // The cursor and the database are both closed once reading ends, whether or not a row was
        // found.
        if (lastAccount != null) {
            lastAccount.close();
        }
        accountDatabase.close();
    }

    private void setExistEglsAGPPlayer() {
        // The list is rebuilt on each call, one PlayerInfo per row from the same columns as the
        // last account. It stays empty when the cursor is null or has no rows, which the Egls
        // button treats as no stored accounts.
        eglsAgpPlayerList = new ArrayList<>();

        AccountDatabase accountDatabase = new AccountDatabase(this);

        Cursor allAccount = accountDatabase.getAllAccounts();
        if (allAccount != null && allAccount.moveToFirst()) {
            do {
                PlayerInfo eglsAgpPlayer = new PlayerInfo();
                String accountType = allAccount.getString(allAccount.getColumnIndex("account_type"));
                eglsAgpPlayer.setAccountType(accountType);
                String loginType = allAccount.getString(allAccount.getColumnIndex("login_type"));
                eglsAgpPlayer.setLoginType(loginType);
                String userAccount = allAccount.getString(allAccount.getColumnIndex("user_account"));
                eglsAgpPlayer.setUserAccount(userAccount, false);
                String eglsAccount = allAccount.getString(allAccount.getColumnIndex("egls_account"));
                eglsAgpPlayer.setEglsAccount(eglsAccount, false);
                String userPassword = allAccount.getString(allAccount.getColumnIndex("user_password"));
                eglsAgpPlayer.setUserPassword(userPassword, false);
                String eglsUid = allAccount.getString(allAccount.getColumnIndex("egls_uid"));
                eglsAgpPlayer.setEglsUid(eglsUid);
                String channelUid = allAccount.getString(allAccount.getColumnIndex("channel_uid"));
                eglsAgpPlayer.setChannelUid(channelUid);
                String eglsToken = allAccount.getString(allAccount.getColumnIndex("egls_token"));
                eglsAgpPlayer.setEglsToken(eglsToken);
                String channelToken = allAccount.getString(allAccount.getColumnIndex("channel_token"));
                eglsAgpPlayer.setChannelToken(channelToken);
                String displayName = allAccount.getString(allAccount.getColumnIndex("extra_3"));
                eglsAgpPlayer.setDisplayName(displayName);
                eglsAgpPlayerList.add(eglsAgpPlayer);
            } while (allAccount.moveToNext());
        }

        // Closed here as in setLoggedinAGPPlayer, after the loop has read every row.
        if (allAccount != null) {
            allAccount.close();
        }
        accountDatabase.close();
    }

}
