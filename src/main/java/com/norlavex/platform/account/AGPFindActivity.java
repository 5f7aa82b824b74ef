/*
 * Runs the password recovery screen for one channel, email or mobile, chosen by two boolean intent
 * extras read before the layout is inflated. The user types an account and taps the verify text to
 * have a captcha sent. That tap also starts a 60-second countdown that makes the text unclickable.
 * Tapping confirm then sends the account and captcha as a reset request through NativeManager.
 * Results come back through handleResultFromPlatform, matched on the request ordinal. A successful
 * reset blanks the stored password of the matching row in AccountDatabase, then the screen
 * finishes; userAccount carries the typed account from the click to that handler.
 */
package com.norlavex.platform.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * 找回密码界面
 */
public class AGPFindActivity extends AGPBaseActivity implements View.OnClickListener {

    /**
     * 关闭按钮
     */
    private ImageButton ibFindClose;
    /**
     * 账号输入框前显示的图标
     */
    private ImageView ivFindAccount;
    /**
     * 账号输入框
     */
    private EditText etFindAccount;
    /**
     * 显示验证码信息的TextView
     */
    private EglsAutoScaleMinSizeTextView asmstvFindVerify;
    /**
     * 验证码输入框前显示的图标
     */
    private ImageView ivFindVerify;
    /**
     * 验证码输入框
     */
    private EditText etFindVerify;
    /**
     * 确认按钮
     */
    private Button btnFindConfirm;

    /**
     * 用户输入的账号
     */
    private String userAccount;
    /**
     * 用户输入的验证码
     */
    private String verificationCode;
    /**
     * 验证码发送后的倒计时
     */
    private TimeCount mTimeCount = null;
    /**
     * 是否通过邮箱找回
     */
    private boolean isFindByEmail = false;
    /**
     * 是否通过手机找回
     */
    private boolean isFindByMobile = false;
    /**
     * 是否找回成功
     */
    private boolean isFindSuccess = false;

    /**
     * 将SDK返回的消息提示给用户，处理密码修改成功后的UI变化
     */
    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        // Captcha-send results only show the platform's message; the countdown started on the
        // click keeps running whatever the outcome.
        if (requestAction == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
            LogUtil.toast(AGPFindActivity.this, message);
        } else if (requestAction == Action.Request.RESET_PASSWORD_MAIL.ordinal()) {
            // Only a successful reset clears the saved password and closes the screen; other
            // responses show the server's message and leave the screen open.
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_13));
                /*
                 * 修改数据库
                 */
                String column = null;
                // The stored account is looked up in three columns in order, user_account, then
                // extra_1, then extra_2, stopping at the first one that yields a row. Every lookup
                // and the final update use the same AppUtil.enCode form of userAccount.
                AccountDatabase accountDatabase = new AccountDatabase(this);
                if (column == null) {
                    Cursor cursor = accountDatabase.queryByColumn("user_account", AppUtil.enCode(userAccount));
                    // moveToFirst returns false on an empty cursor, so a query with no match
                    // leaves column null and the next column is tried.
                    if (cursor != null && cursor.moveToFirst()) {
                        column = "user_account";
                    }
                    // The cursor is closed whether or not it matched, before the next query opens
                    // another one.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (column == null) {
                    Cursor cursor = accountDatabase.queryByColumn("extra_1", AppUtil.enCode(userAccount));
                    if (cursor != null && cursor.moveToFirst()) {
                        column = "extra_1";
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (column == null) {
                    Cursor cursor = accountDatabase.queryByColumn("extra_2", AppUtil.enCode(userAccount));
                    if (cursor != null && cursor.moveToFirst()) {
                        column = "extra_2";
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Only user_password is written, with an empty string; every other column of the
                // found row keeps its value.
                ContentValues values = new ContentValues();
                values.put("user_password", "");
                // The update targets rows whose found column equals the same encoded account used
                // in the lookups.
                accountDatabase.updateByColumn(values, column, new String[]{AppUtil.enCode(userAccount)});
                accountDatabase.close();
                /*
                 * 设置状态
                 */
                isFindSuccess = true;
                /*
                 * 处理UI
                 */
                hideProgress();
                // The toast is posted before finish, so the message still appears after this
                // screen is gone.
                LogUtil.toast(AGPFindActivity.this, message);
                closeSelf();
            } else {
                hideProgress();
                LogUtil.toast(AGPFindActivity.this, message);
            }
        }
    }

    /**
     * 点击响应事件
     */
    @Override
    public void onClick(View v) {
        if (v.equals(ibFindClose)) {
            closeSelf();
        } else if (v.equals(asmstvFindVerify)) {
            // The account is re-read on every tap, so the value the result handler later uses is
            // whatever was in the field at the last send or confirm.
            userAccount = etFindAccount.getText().toString();
            if (!TextUtils.isEmpty(userAccount)) {
                // The two channel checks run independently, email with isEmail and mobile with
                // isPhoneNumber; with neither extra set, a non-empty account leads to no request
                // and no message.
                if (isFindByEmail) {
                    if (FormatUtil.isEmail(userAccount)) {
                        // The countdown starts only after the format check passes, so an invalid
                        // address leaves the verify text clickable and counting nothing.
                        mTimeCount.start();
                        // The request ordinal is passed as a string so the response can be routed
                        // back to handleResultFromPlatform under CAPTCHA_SEND_FOR_PASSWORD_RESET.
                        NativeManager.requestEglsCaptchaSend(userAccount, "MAIL", String.valueOf(Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()));
                    } else {
                        LogUtil.toast(AGPFindActivity.this,
                                getString(com.norlavex.agp.R.string.egls_agp_sys_tip_22));
                    }
                }
                if (isFindByMobile) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        mTimeCount.start();
                        NativeManager.requestEglsCaptchaSend(userAccount, "MOBILE", String.valueOf(Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()));
                    } else {
                        LogUtil.toast(AGPFindActivity.this,
                                getString(com.norlavex.agp.R.string.egls_agp_sys_tip_21));
                    }
                }
            } else {
                LogUtil.toast(AGPFindActivity.this,
                        getString(com.norlavex.agp.R.string.egls_agp_sys_tip_10));
            }
        } else if (v.equals(btnFindConfirm)) {
            userAccount = etFindAccount.getText().toString();
            verificationCode = etFindVerify.getText().toString();
            // An empty account is reported before an empty captcha, so each tap shows at most one
            // of these two messages.
            if (TextUtils.isEmpty(userAccount)) {
                LogUtil.toast(AGPFindActivity.this,
                        getString(com.norlavex.agp.R.string.egls_agp_sys_tip_10));
            } else if (TextUtils.isEmpty(verificationCode)) {
                LogUtil.toast(AGPFindActivity.this,
                        getString(com.norlavex.agp.R.string.egls_agp_sys_tip_11));
            } else {
                if (isFindByEmail) {
                    if (FormatUtil.isEmail(userAccount)) {
                        NativeManager.requestEglsPasswordReset(userAccount, verificationCode);
                        showProgress();
                        // Returning here skips the mobile check below, so one tap with a valid
                        // email sends only one reset request.
                        return;
                    } else {
                        LogUtil.toast(AGPFindActivity.this,
                                getString(com.norlavex.agp.R.string.egls_agp_sys_tip_22));
                    }
                }
                if (isFindByMobile) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        NativeManager.requestEglsPasswordReset(userAccount, verificationCode);
                        // The progress stays up until the reset result hides it.
                        showProgress();
                    } else {
                        LogUtil.toast(AGPFindActivity.this,
                                getString(com.norlavex.agp.R.string.egls_agp_sys_tip_21));
                    }
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        isFindByEmail = getIntent().getBooleanExtra("isFindByEmail", false);
        isFindByMobile = getIntent().getBooleanExtra("isFindByMobile", false);
        // 60000 ms in 1000 ms steps gives about 60 ticks. The timer is built here, before any
        // click can reach mTimeCount.start().
        mTimeCount = new TimeCount(60000, 1000);
    }

    /**
     * 初始化View组件
     */
    private void initViews() {
        ibFindClose = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_find_close);
        ibFindClose.setOnClickListener(this);
        asmstvFindVerify = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_find_verify);
        asmstvFindVerify.setOnClickListener(this);
        btnFindConfirm = (Button) findViewById(com.norlavex.agp.R.id.btn_find_confirm);
        btnFindConfirm.setOnClickListener(this);
        etFindAccount = (EditText) findViewById(com.norlavex.agp.R.id.et_find_account);
        etFindVerify = (EditText) findViewById(com.norlavex.agp.R.id.et_find_verify);
        ivFindAccount = (ImageView) findViewById(com.norlavex.agp.R.id.iv_find_account);
        ivFindVerify = (ImageView) findViewById(com.norlavex.agp.R.id.iv_find_verify);
        changeUI();
    }

    /**
     * 处理UI变化
     */
    private void changeUI() {
        // Mobile is checked first, so if both extras were true the mobile icons win; with neither
        // set, the layout's own icons stay.
        if (isFindByMobile) {
            ivFindAccount.setBackground(getResources().getDrawable(R.drawable.kr_117_1));
            ivFindVerify.setBackground(getResources().getDrawable(R.drawable.kr_112_1));
        } else if (isFindByEmail) {
            ivFindAccount.setBackground(getResources().getDrawable(R.drawable.kr_114_1));
            ivFindVerify.setBackground(getResources().getDrawable(R.drawable.kr_118_1));
        }
    }

    private void closeSelf() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first because changeUI, called from initViews, reads the channel flags;
        // initViews needs setContentView first because it looks views up in that layout.
        initData();
        setContentView(com.norlavex.agp.R.layout.egls_agp_find_layout);
        initViews();
    }

    /**
     * 自定义TimeCount类，用于验证码发送时时间显示
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores clickability and the original label, letting the user ask for another
            // captcha.
            asmstvFindVerify.setClickable(true);
            asmstvFindVerify.setBackgroundResource(R.drawable.kr_103_3);
            asmstvFindVerify.setText(getString(com.norlavex.agp.R.string.egls_agp_find_text_2));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the text unclickable and shows whole seconds left between two string
            // resources, e.g. 59999 ms / 1000 gives 59 by integer division.
            asmstvFindVerify.setClickable(false);
            asmstvFindVerify.setBackgroundResource(R.drawable.kr_103_3_1);
            asmstvFindVerify.setText(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_34) + millisUntilFinished / 1000 + getString(com.norlavex.agp.R.string.egls_agp_sys_tip_35));
        }
    }
}
