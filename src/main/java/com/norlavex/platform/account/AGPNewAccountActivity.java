/*
 * Drives one screen that either registers a new account or binds a mobile number or email to the
 * current one, switching between the mobile and email flows. The incoming client action is turned
 * into a mobile or email mode in initData. That mode field then picks the labels in changeUI, the
 * checks and native request in onClick, and the back and close targets. onClick sends
 * verification-code and register/bind requests through NativeManager and arms a 60-second resend
 * countdown. handleResultFromPlatform gets the replies: a register success logs the new player in,
 * and a bind success rewrites the local account store and closes the screen. State passed between
 * these steps lives in fields: the mode, the sent flag, and the player built at confirm time.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * Each clickable view registered in initViews reports to the single onClick below, which tells
 * them apart by comparing the view against the stored fields.
 */
public class AGPNewAccountActivity extends AGPBaseActivity implements View.OnClickListener {

    // CLIENT_ACTION 标识
    private int clientAction = -1;
    // 计时器
    private NewAccountCDT mNewAccountCDT = null;
    // 变量
    private String userAccount, verifyCode, password, userName, userIDCardNumber;
    /**
     * isSend turns true only when the platform confirms a code was sent, and false again when the
     * countdown ends or a send fails; while it is true, taps on the get-code view do nothing.
     * isLogin only turns true on a successful account query and then makes the back key a no-op.
     * The agreement starts out accepted.
     */
    private boolean isSend = false, isLogin = false, isAgreementChecked = true;
    /**
     * Null until the first confirm tap, then rebuilt on each one; the register and bind success
     * branches of the result handler read and extend it.
     */
    private PlayerInfo tempAGPPlayer = null;
    /**
     * Reused across resumes; each use first clones the root layout's current constraints, so only
     * the frame height it sets is changed.
     */
    private ConstraintSet rootConstraintSet = new ConstraintSet();
    // 控件
    private ConstraintLayout clNewAccountRoot, clNewAccountFrame;
    /**
     * The fourth and fifth icon and input pairs are the name and ID-card fields; changeUI only
     * makes them visible in the CN build when AGPHelper.isGovernment() is true.
     */
    private ImageView ivNewAccountInputFirst, ivNewAccountInputSecond, ivNewAccountInputFourth, ivNewAccountInputFifth;
    private ImageButton ibNewAccountClose, ibNewAccountCheck;
    private TextView tvNewAccountAgreement;
    private EditText etNewAccountInputFirst, etNewAccountInputSecond, etNewAccountInputThird, etNewAccountInputFourth, etNewAccountInputFifth;
    private Button btnNewAccountConfirm, btnNewAccountOtherWay;
    private EglsAutoScaleMinSizeTextView asmstvNewAccountGetVerifyCode;

    /**
     * Runs before the layout is inflated and touches no views, only the intent and the publishment
     * flag. Generic REGISTER and BIND actions are narrowed to a concrete medium: mobile for the CN
     * build, email otherwise. For example, a REGISTER extra on a non-CN build becomes
     * REGISTER_EMAIL. Any other value, including the -1 default, is kept as it is.
     */
    private void initData() {
        // 计时器初始化
        mNewAccountCDT = new NewAccountCDT(60000, 1000);
        // The -1 default can never equal an enum ordinal, since ordinals start at 0, so a missing
        // extra matches none of the mode branches used later.
        clientAction = getIntent().getIntExtra("clientAction", -1);
        if (clientAction == Action.Client.REGISTER.ordinal()) {
            if (EglsBase.isCNPublishment()) {
                clientAction = Action.Client.REGISTER_MOBILE.ordinal();
            } else {
                clientAction = Action.Client.REGISTER_EMAIL.ordinal();
            }
        } else if (clientAction == Action.Client.BIND.ordinal()) {
            if (EglsBase.isCNPublishment()) {
                clientAction = Action.Client.BIND_MOBILE.ordinal();
            } else {
                clientAction = Action.Client.BIND_EMAIL.ordinal();
            }
        }
    }

    /**
     * Has to run after setContentView, or every lookup returns null. It wires this activity as the
     * click listener for six views: close, get code, agreement check, agreement text, confirm and
     * switch medium.
     */
    private void initViews() {
        // 初始化视图
        clNewAccountRoot = findViewById(com.norlavex.agp.R.id.cl_newaccount_root);
        clNewAccountFrame = findViewById(com.norlavex.agp.R.id.cl_newaccount_frame);
        ibNewAccountClose = findViewById(com.norlavex.agp.R.id.ib_newaccount_close);
        ibNewAccountClose.setOnClickListener(this);
        ivNewAccountInputFirst = findViewById(com.norlavex.agp.R.id.iv_newaccount_input_first);
        etNewAccountInputFirst = findViewById(com.norlavex.agp.R.id.et_newaccount_input_first);
        ivNewAccountInputSecond = findViewById(com.norlavex.agp.R.id.iv_newaccount_input_second);
        etNewAccountInputSecond = findViewById(com.norlavex.agp.R.id.et_newaccount_input_second);
        etNewAccountInputThird = findViewById(com.norlavex.agp.R.id.et_newaccount_input_third);
        asmstvNewAccountGetVerifyCode = findViewById(com.norlavex.agp.R.id.asmstv_newaccount_get_verifycode);
        asmstvNewAccountGetVerifyCode.setOnClickListener(this);
        ibNewAccountCheck = findViewById(com.norlavex.agp.R.id.ib_newaccount_check);
        ibNewAccountCheck.setOnClickListener(this);
        tvNewAccountAgreement = findViewById(com.norlavex.agp.R.id.tv_newaccount_agreement);
        tvNewAccountAgreement.setOnClickListener(this);
        btnNewAccountConfirm = findViewById(com.norlavex.agp.R.id.btn_newaccount_confirm);
        btnNewAccountConfirm.setOnClickListener(this);
        btnNewAccountOtherWay = findViewById(com.norlavex.agp.R.id.btn_newaccount_otherway);
        btnNewAccountOtherWay.setOnClickListener(this);
        ivNewAccountInputFourth = findViewById(com.norlavex.agp.R.id.iv_newaccount_input_fourth);
        etNewAccountInputFourth = findViewById(com.norlavex.agp.R.id.et_newaccount_input_fourth);
        ivNewAccountInputFifth = findViewById(com.norlavex.agp.R.id.iv_newaccount_input_fifth);
        etNewAccountInputFifth = findViewById(com.norlavex.agp.R.id.et_newaccount_input_fifth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Views exist only after this call; changeUI, which needs them, runs later in onResume.
        setContentView(com.norlavex.agp.R.layout.egls_agp_newaccount_layout);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled here; auto-repeat events with a repeat
        // count above 0 go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Once the account query has succeeded the screen is already closing, so back is
            // swallowed instead of starting a new screen.
            if (isLogin) return true;
            // Mirrors the close button. In register modes it routes to the logged-in screen if the
            // local store has a logged-in account, or to the index screen if not, then finishes.
            // In bind modes it just finishes. Any other mode still consumes the key but does
            // nothing.
            if (clientAction == Action.Client.REGISTER_MOBILE.ordinal() ||
                    clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                final AccountDatabase accountDatabase = new AccountDatabase(this);
                Intent intent = accountDatabase.hasLoggedInAccount() ?
                        new Intent(this, AGPLoggedinActivity.class) : new Intent(this, AGPIndexActivity.class);
                // The store is opened only for this check and closed before the next activity
                // starts.
                accountDatabase.close();
                startActivity(intent);
                closeSelf();
            } else if (clientAction == Action.Client.BIND_MOBILE.ordinal() ||
                    clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                closeSelf();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, including the return from the agreement screen, so the
        // icons, hints and layout always match the current mode.
        changeUI();
    }

    private void closeSelf() {
        // 关闭自己
        AGPNewAccountActivity.this.finish();
    }

    // 计时器逻辑
    private class NewAccountCDT extends CountDownTimer {

        public NewAccountCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 倒计时结束时
            asmstvNewAccountGetVerifyCode.setClickable(true);
            // Restores the view to tappable with its idle label, and clears isSend so the next tap
            // may request a new code.
            asmstvNewAccountGetVerifyCode.setBackgroundResource(R.drawable.kr_103_3);
            asmstvNewAccountGetVerifyCode.setText(getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_3));
            isSend = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时进行中
            asmstvNewAccountGetVerifyCode.setClickable(false);
            asmstvNewAccountGetVerifyCode.setBackgroundResource(R.drawable.kr_103_3_1);
            asmstvNewAccountGetVerifyCode.setText(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_34) +
                    millisUntilFinished / 1000 + getString(com.norlavex.agp.R.string.egls_agp_sys_tip_35));
        }
    }

    /**
     * Dispatches first on which request is answered, then on its response code. Code-send replies
     * only set isSend. Register and bind replies handle success, a wrong code and other failures,
     * and a successful account query closes the screen. Request types not listed here are ignored.
     */
    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        // 处理SDK返回的数据
        DebugLog.log("AGPNewAccountActivity -> handleResultFromPlatform()");
        // 验证码相关逻辑
        if ((requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) ||
                (requestAction == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal())) {
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // The countdown was started at tap time, so success only needs the flag; on
                // failure it must also be stopped.
                isSend = true;
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_16));
                LogUtil.toast(this, message);
            } else {
                // onFinish is called by hand to reset the button and isSend at once, and cancel
                // then stops any ticks still pending, which would otherwise disable the button
                // again until the 60 seconds ran out.
                mNewAccountCDT.onFinish();
                mNewAccountCDT.cancel();
                isSend = false;
                LogUtil.toast(this, message);
            }
        } else if ((requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) ||
                (requestAction == Action.Request.SEND_MAIL_AUTH_CODE.ordinal())) {
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                isSend = true;
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_12));
                LogUtil.toast(this, message);
            } else {
                mNewAccountCDT.onFinish();
                mNewAccountCDT.cancel();
                isSend = false;
                LogUtil.toast(this, message);
            }
        } else if (requestAction == Action.Request.REGISTER_MOBILE.ordinal()) {
            // 手机注册
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_28));
                // The account just registered is the mobile number, so it is stored as the
                // player's verified mobile before the player is handed to the login helper. The
                // progress shown at confirm is not hidden in this branch.
                tempAGPPlayer.setMobile(tempAGPPlayer.getUserAccount(), true);
                tempAGPPlayer.setAccountType("1");
                AGPHelper2.getInstance().login(this, false, false, tempAGPPlayer);
            } else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                // Wrong code: the progress is hidden, the code field is emptied and focused with
                // the caret at position 0, so the user can type a fresh code straight away.
                hideProgress();
                etNewAccountInputSecond.setFocusable(true);
                etNewAccountInputSecond.requestFocus();
                etNewAccountInputSecond.setText("");
                etNewAccountInputSecond.setSelection(0);
                LogUtil.toast(this, message);
            } else {
                hideProgress();
                LogUtil.toast(this, message);
            }
            // The register listener, if one is set, hears about every reply to this request,
            // success or failure, together with the passport message from NativeManager.
            if (AGPHelper2.getInstance().getRegisterListener() != null) {
                AGPHelper2.getInstance().getRegisterListener().onRegisterProcess(responseAction, NativeManager.getPassportMessage());
            }
        } else if (requestAction == Action.Request.REGISTER_MAIL.ordinal()) {
            // 邮箱注册
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_28));
                // Same as the mobile branch, except the account is recorded as a verified email.
                tempAGPPlayer.setMail(tempAGPPlayer.getUserAccount(), true);
                tempAGPPlayer.setAccountType("1");
                AGPHelper2.getInstance().login(this, false, false, tempAGPPlayer);
            } else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                hideProgress();
                etNewAccountInputSecond.setFocusable(true);
                etNewAccountInputSecond.requestFocus();
                etNewAccountInputSecond.setText("");
                etNewAccountInputSecond.setSelection(0);
                LogUtil.toast(this, message);
            } else {
                hideProgress();
                LogUtil.toast(this, message);
            }
            if (AGPHelper2.getInstance().getRegisterListener() != null) {
                AGPHelper2.getInstance().getRegisterListener().onRegisterProcess(responseAction, NativeManager.getPassportMessage());
            }
        } else if ((requestAction == Action.Request.BIND_MOBILE.ordinal()) || (requestAction == Action.Request.BIND_MAIL.ordinal())) {
            // 绑定手机、邮箱
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_29));
                // Local account data is rebuilt from the most recently used stored account. If the
                // store has no such row, nothing is written locally, but the player is still
                // passed to setAccountInfo carrying only the account and password set at confirm.
                AccountDatabase accountDatabase = new AccountDatabase(this);
                Cursor cursor = accountDatabase.getLastAccount();
                // 更新本地账户环境
                if (cursor.moveToFirst()) {
                    tempAGPPlayer.setAccountType("1");
                    // The login type, account, uid and token come from the stored row, so the
                    // bound player keeps the session it already had; only the bound mobile or
                    // email is new.
                    String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                    tempAGPPlayer.setLoginType(loginType);
                    String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                    tempAGPPlayer.setEglsAccount(eglsAccount, false);
                    String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                    tempAGPPlayer.setEglsUid(eglsUid);
                    String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                    tempAGPPlayer.setEglsToken(eglsToken);
                    if (requestAction == Action.Request.BIND_MOBILE.ordinal()) {
                        tempAGPPlayer.setMobile(tempAGPPlayer.getUserAccount(), true);
                    } else if (requestAction == Action.Request.BIND_MAIL.ordinal()) {
                        tempAGPPlayer.setMail(tempAGPPlayer.getUserAccount(), true);
                    }
                    // Order matters here. The last-login mark is cleared and the row keyed by the
                    // old account is deleted before the rebuilt player is saved, so the player is
                    // written fresh rather than next to the row read above.
                    tempAGPPlayer.setDisplayName("");
                    accountDatabase.clearLastLogin();
                    accountDatabase.deleteAccount(eglsAccount);
                    accountDatabase.updateAccount("egls_account", tempAGPPlayer.getEglsAccount());
                    accountDatabase.saveAccount(tempAGPPlayer);
                }
                if (cursor != null) {
                    cursor.close();
                }
                accountDatabase.close();
                // The rebuilt player becomes the current account info before the screen closes.
                AGPHelper2.getInstance().setAccountInfo(tempAGPPlayer);
                hideProgress();
                LogUtil.toast(this, message);
                closeSelf();
            } else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                hideProgress();
                etNewAccountInputSecond.setFocusable(true);
                etNewAccountInputSecond.requestFocus();
                etNewAccountInputSecond.setText("");
                etNewAccountInputSecond.setSelection(0);
                LogUtil.toast(this, message);
            } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                hideProgress();
                LogUtil.toast(this, message);
            } else {
                hideProgress();
                LogUtil.toast(this, message);
            }
        } else if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
            // Only a successful query has an effect; any other response to it is ignored.
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                isLogin = true;
                closeSelf();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(asmstvNewAccountGetVerifyCode)) {
            // 获取验证码
            userAccount = etNewAccountInputFirst.getText().toString();
            if (!isSend) {
                // An empty account gets a message matched to the mode. Each of the four modes has
                // its own text, and other modes get none.
                if (TextUtils.isEmpty(userAccount)) {
                    if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_17));
                    } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_18));
                    } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_19));
                    } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_20));
                    }
                } else if (clientAction == Action.Client.REGISTER_MOBILE.ordinal() ||
                        clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                    // An invalid number stops here. A valid one starts the countdown before the
                    // request, so the button is locked even before any reply arrives.
                    if (!FormatUtil.isPhoneNumber(userAccount)) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_21));
                    } else {
                        mNewAccountCDT.start();
                        if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
                            NativeManager.requestEglsMobileVerifyForRegister(userAccount);
                        } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                            NativeManager.requestEglsMobileVerifyForBind(userAccount);
                        }
                    }
                } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal() ||
                        clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                    // Same flow for email, using the email format check and the mail request for
                    // register or bind.
                    if (!FormatUtil.isEmail(userAccount)) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_22));
                    } else {
                        mNewAccountCDT.start();
                        if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                            NativeManager.requestEglsMailVerifyForRegister(userAccount);
                        } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                            NativeManager.requestEglsMailVerifyForBind(userAccount);
                        }
                    }
                }
            }
        } else if (view.equals(ibNewAccountCheck)) {
            // 勾选同意用户协议
            if (isAgreementChecked) {
                isAgreementChecked = false;
                ibNewAccountCheck.setImageResource(R.drawable.kr_39);
            } else {
                isAgreementChecked = true;
                ibNewAccountCheck.setImageResource(R.drawable.kr_40);
            }
        } else if (view.equals(btnNewAccountConfirm)) {
            // 确认，请求SDK
            userAccount = etNewAccountInputFirst.getText().toString();
            // The name and ID-card inputs are read only when isGovernment is true. Otherwise those
            // fields keep whatever they held before, null at first, and are never checked.
            verifyCode = etNewAccountInputSecond.getText().toString();
            password = etNewAccountInputThird.getText().toString();
            if (AGPHelper.isGovernment()) {
                userName = etNewAccountInputFourth.getText().toString();
                userIDCardNumber = etNewAccountInputFifth.getText().toString();
            }
            // Checks run in a fixed order and stop at the first failure, each with its own
            // message: empty account, account format, empty code, empty password, agreement not
            // accepted, then (government only) empty name, empty ID, name format, ID format. For
            // example, with both code and password empty, only the code message appears.
            if (TextUtils.isEmpty(userAccount)) {
                if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_17));
                } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_18));
                } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_19));
                } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_20));
                }
            } else {
                if (clientAction == Action.Client.REGISTER_MOBILE.ordinal() ||
                        clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                    if (!FormatUtil.isPhoneNumber(userAccount)) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_21));
                        return;
                    }
                } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal() ||
                        clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                    if (!FormatUtil.isEmail(userAccount)) {
                        LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_22));
                        return;
                    }
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_11));
                } else if (TextUtils.isEmpty(password)) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_2));
                } else if (!isAgreementChecked) {
                    LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_27));
                } else {
                    if (AGPHelper.isGovernment()) {
                        if (TextUtils.isEmpty(userName)) {
                            LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_62));
                            return;
                        }
                        if (TextUtils.isEmpty(userIDCardNumber)) {
                            LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_63));
                            return;
                        }
                        if (!FormatUtil.isChineseName(userName)) {
                            LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_64));
                            return;
                        }
                        if (!FormatUtil.isValidIDCardNumber(userIDCardNumber)) {
                            LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_65));
                            return;
                        }
                    }
                    // The progress shown here is hidden by the result handler in every failure
                    // branch and on bind success.
                    showProgress();
                    // A new player is built on each confirm and holds only the account and
                    // password; the result handler adds to it if the platform reports success.
                    tempAGPPlayer = new PlayerInfo();
                    tempAGPPlayer.setUserAccount(userAccount, true);
                    tempAGPPlayer.setUserPassword(password, true);
                    if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
                        NativeManager.requestEglsMobileRegister(userAccount, password, verifyCode);
                    } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                        NativeManager.requestEglsMailRegister(userAccount, password, verifyCode);
                    } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                        // The bind requests pass an empty string as the fourth argument.
                        NativeManager.requestEglsMobileBind(userAccount, password, verifyCode, "");
                    } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                        NativeManager.requestEglsMailBind(userAccount, password, verifyCode, "");
                    }
                }
            }
        } else if (view.equals(btnNewAccountOtherWay)) {
            // 切换手机或邮箱
            if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
                clientAction = Action.Client.REGISTER_EMAIL.ordinal();
                ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_114_1);
                ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_118_1);
            } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                clientAction = Action.Client.REGISTER_MOBILE.ordinal();
                ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_117_1);
                ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_112_1);
            } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
                clientAction = Action.Client.BIND_EMAIL.ordinal();
                ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_114_1);
                ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_118_1);
            } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                clientAction = Action.Client.BIND_MOBILE.ordinal();
                ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_117_1);
                ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_112_1);
            }
            // Only the account, code and password inputs are cleared; the name and ID-card inputs
            // keep their text.
            etNewAccountInputFirst.setText("");
            etNewAccountInputSecond.setText("");
            etNewAccountInputThird.setText("");
            // Re-applies the hints and the switch-button label for the new mode.
            changeUI();
        } else if (view.equals(tvNewAccountAgreement)) {
            // The agreement opens on top of this screen, which stays alive; onResume re-applies
            // changeUI when the user returns.
            Intent intent = new Intent(this, AGPAgreementActivity.class);
            intent.putExtra("isHideRootBG", true);
            startActivity(intent);
        } else if (view.equals(ibNewAccountClose)) {
            // 关闭
            if (clientAction == Action.Client.REGISTER_MOBILE.ordinal() ||
                    clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
                final AccountDatabase accountDatabase = new AccountDatabase(this);
                Intent intent = accountDatabase.hasLoggedInAccount() ?
                        new Intent(this, AGPLoggedinActivity.class) : new Intent(this, AGPIndexActivity.class);
                accountDatabase.close();
                startActivity(intent);
                closeSelf();
            } else if (clientAction == Action.Client.BIND_MOBILE.ordinal() ||
                    clientAction == Action.Client.BIND_EMAIL.ordinal()) {
                closeSelf();
            }
        }
    }

    /**
     * Icons follow the medium. The layout follows the publishment: in the CN build with
     * isGovernment, the frame is made taller, its background changes, the switch button is hidden
     * and the name and ID fields are shown. In the CN build without it, the switch button is
     * shown. The TW build replaces the agreement text and hides the switch button, and every other
     * build hides it. Since this runs on resume, before any tap, the switch button can be reached
     * only in the CN case without isGovernment.
     */
    private void changeUI() {
        // 变更UI
        if (clientAction == Action.Client.REGISTER_MOBILE.ordinal() ||
                clientAction == Action.Client.BIND_MOBILE.ordinal()) {
            ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_117_1);
            ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_112_1);
        } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal() ||
                clientAction == Action.Client.BIND_EMAIL.ordinal()) {
            ivNewAccountInputFirst.setBackgroundResource(R.drawable.kr_114_1);
            ivNewAccountInputSecond.setBackgroundResource(R.drawable.kr_118_1);
        }
        if (EglsBase.isCNPublishment()) {
            if (AGPHelper.isGovernment()) {
                // 调整框架的高度
                rootConstraintSet.clone(clNewAccountRoot);
                rootConstraintSet.constrainHeight(clNewAccountFrame.getId(),
                        getResources().getDimensionPixelSize(R.dimen.egls_support_dp_300));
                rootConstraintSet.applyTo(clNewAccountRoot);
                clNewAccountFrame.setBackgroundResource(R.drawable.kr_116_2);
                // 隐藏切换方式按钮
                btnNewAccountOtherWay.setVisibility(View.GONE);
                // 展示实名认证框
                ivNewAccountInputFourth.setVisibility(View.VISIBLE);
                etNewAccountInputFourth.setVisibility(View.VISIBLE);
                ivNewAccountInputFifth.setVisibility(View.VISIBLE);
                etNewAccountInputFifth.setVisibility(View.VISIBLE);
            } else {
                btnNewAccountOtherWay.setVisibility(View.VISIBLE);
            }
        } else if (EglsBase.isTWPublishment()) {
            tvNewAccountAgreement.setText(com.norlavex.agp.R.string.egls_agp_newaccount_text_11);
            btnNewAccountOtherWay.setVisibility(View.GONE);
        } else {
            btnNewAccountOtherWay.setVisibility(View.GONE);
        }
        // 修改输入提示和切换按钮文字
        if (clientAction == Action.Client.REGISTER_MOBILE.ordinal()) {
            // Each mode sets the account hint, and the switch-button label is built by joining a
            // shared string with a mode-specific one.
            etNewAccountInputFirst.setHint(getString(com.norlavex.agp.R.string.egls_agp_newaccount_hint_1));
            btnNewAccountOtherWay.setText(getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_8) +
                    getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_10));
        } else if (clientAction == Action.Client.REGISTER_EMAIL.ordinal()) {
            etNewAccountInputFirst.setHint(getString(com.norlavex.agp.R.string.egls_agp_newaccount_hint_4));
            btnNewAccountOtherWay.setText(getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_8) +
                    getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_9));
        } else if (clientAction == Action.Client.BIND_MOBILE.ordinal()) {
            etNewAccountInputFirst.setHint(getString(com.norlavex.agp.R.string.egls_agp_newaccount_hint_1));
            btnNewAccountOtherWay.setText(getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_8) +
                    getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_2));
        } else if (clientAction == Action.Client.BIND_EMAIL.ordinal()) {
            etNewAccountInputFirst.setHint(getString(com.norlavex.agp.R.string.egls_agp_newaccount_hint_4));
            btnNewAccountOtherWay.setText(getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_8) +
                    getString(com.norlavex.agp.R.string.egls_agp_newaccount_text_1));
        }
    }
}
