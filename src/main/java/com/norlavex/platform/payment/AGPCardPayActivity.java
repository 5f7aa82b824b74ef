/*
 * Collects a card number and password for a card payment whose kind comes from an integer action
 * in the launching Intent, submits them through NativeManager.cardPay, and hands a cancel, finish
 * or failed result code back to the caller. onCreate runs initData first: it reads the extras,
 * maps the action to a one-letter card type and registers a receiver. It then runs initViews,
 * which binds the layout and fills in the title and amount. A submit shows a non-cancelable
 * progress dialog. The outcome arrives later as a broadcast on the "com.norlavex.support.RECEIVER"
 * action, and the inner receiver reads the request, response and message from NativeManager and
 * shows a dialog whose button sets the result. The static field me holds the current instance,
 * which the receiver, callbacks and toasts use as their Context.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action.Client;
import com.norlavex.support.base.Action.Request;
import com.norlavex.support.base.Action.Response;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * 卡支付页面
 */
public class AGPCardPayActivity extends Activity implements OnClickListener{

    /**
     * Static reference to the most recently created instance, assigned in initData; toasts, result
     * dialogs and their callbacks call getString and setResult on it.
     */
    private static Activity me;

    //从Intent接收的数据
    private String productId;
    private String amount;
    private String cpOrderInfo;

    /**
     * Ordinal of a Client enum value read from the "clientAction" extra, or -1 when it is absent.
     * Every branch compares it with the MOBILE_PAY, UNICOM_PAY, TELECOM_PAY and J_CARD_PAY
     * ordinals. A value matching none leaves the layout's title, keeps cardType null and sets no
     * result on close.
     */
    private int clientAction;//操作指令
    private EglsProgress mEglsProgress; //进度条
    /**
     * Created and registered in initData; onDestroy unregisters it only when it is non-null.
     */
    private PaymentCardReceiver mPaymentCardReceiver = null; //Receiver

    //卡支付页面的UI
    private ImageButton ibCardPayClose;// 关闭
    private TextView tvCardPayTitle;//标题
    private TextView tvCardPayTip;// 金额提示
    private EditText etCardPayNumber;// 用户输入第三方的卡号
    private EditText etCardPayPassword;// 用户输入第三方的密码
    private Button btnCardPaySubmit;// 用户提交订单

    //卡类型，以及从输入框得到的卡号与密码
    private String cardType;
    /**
     * Filled from the two input fields on each submit click and passed unchanged to
     * NativeManager.cardPay.
     */
    private String number;
    private String password;

    /**
     * 根据客户请求指令改变页面内容
     */
    private void changeUI() {
        // The title follows the action; an unmatched action keeps whatever title the layout
        // declares.
        if (clientAction == Client.MOBILE_PAY.ordinal()) {
            tvCardPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
            tvCardPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
            tvCardPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
            tvCardPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
        // The tip is a string resource followed by the amount and " 元". A missing amount extra
        // concatenates as the text "null".
        tvCardPayTip.setText(getString(R.string.egls_agp_sys_tip_48)
                + amount + " 元");
    }

    /**
     * 关闭自己
     */
    private void closeSelf() {
        // A result set before this call is what the launching activity receives once the activity
        // finishes.
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Assigned before the receiver is registered, so onReceive can always reach this instance
        // through me.
        me = this;

        //注册receiver，准备接收支付结果
        mPaymentCardReceiver = new PaymentCardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.support.RECEIVER");
        // On API 33 (TIRAMISU) and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it. Older versions use the overload that has no
        // export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPaymentCardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPaymentCardReceiver, intentFilter);
        }

        //从Intent读取数据,确定clientAction
        this.productId = getIntent().getStringExtra("productId");
        this.amount = getIntent().getStringExtra("amount");
        this.cpOrderInfo = getIntent().getStringExtra("cpOrderInfo");
        // The default of -1 can never equal an enum ordinal, because ordinals start at 0.
        this.clientAction = getIntent().getIntExtra("clientAction", -1);

        // Maps the action to the card type letter: mobile gives "m", unicom "u", telecom "t" and J
        // card "j". Any other action leaves cardType null, which fails the emptiness check in
        // onClick and shows the warning toast instead of paying.
        if (clientAction == Client.MOBILE_PAY.ordinal()) {
            cardType = "m";
        } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
            cardType = "u";
        } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
            cardType = "t";
        } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
            cardType = "j";
        }

        //进度条
        mEglsProgress = new EglsProgress(this);
        // Configured as a modal wait indicator without a visible progress value that the user
        // cannot cancel. It is dismissed only by showWarningToast or by a result-dialog button.
        mEglsProgress.setMax(1);
        mEglsProgress.setCancelable(false);
        mEglsProgress.setVisibleProgress(false);

    }

    /**
     * Must run after setContentView because findViewById looks in the inflated layout. It calls
     * changeUI last, since changeUI writes to the two text views bound here.
     */
    private void initViews() {
        this.ibCardPayClose = (ImageButton) findViewById(R.id.ib_cardpay_close);
        this.ibCardPayClose.setOnClickListener(this);

        this.tvCardPayTitle = (TextView) findViewById(R.id.tv_cardpay_title);

        this.tvCardPayTip = (TextView) findViewById(R.id.tv_cardpay_tip);

        this.etCardPayNumber = (EditText) findViewById(R.id.et_cardpay_number);

        this.etCardPayPassword = (EditText) findViewById(R.id.et_cardpay_password);

        this.btnCardPaySubmit = (Button) findViewById(R.id.btn_cardpay_submit);
        this.btnCardPaySubmit.setOnClickListener(this);

        this.changeUI();

    }

    /**
     * Dismisses the progress dialog shown by submit before the toast, so the user can edit the
     * fields and submit again.
     */
    private void showWarningToast() {
        this.mEglsProgress.dismiss();
        LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_45));
    }

    @Override
    public void onClick(View v) {
        // The close button and a first back-key press (see onKeyDown) use the same
        // action-to-cancel mapping, then finish.
        if (v.equals(this.ibCardPayClose)) {
            // 设置取消结果，关闭卡支付页面
            if (clientAction == Client.MOBILE_PAY.ordinal()) {
                setResult(Client.MOBILE_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
                setResult(Client.UNICOM_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
                setResult(Client.TELECOM_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
                setResult(Client.J_CARD_PAY_CANCEL.ordinal());
            }

            this.closeSelf();

        } else if (v.equals(this.btnCardPaySubmit)) {
            // 得到第三方卡号与第三方密码
            this.number = etCardPayNumber.getText().toString();
            this.password = etCardPayPassword.getText().toString();

            //判断卡号与密码是否为空
            if (TextUtils.isEmpty(number)) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_46));
                return;
            } else if (TextUtils.isEmpty(password)) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_47));
                return;
            }

            //判断是否登录
            if (NativeManager.isLogin()) {
                // The progress dialog is shown before the data checks. On the failure paths
                // showWarningToast dismisses it; on the request path it stays up until a button in
                // the receiver's dialog is pressed.
                this.mEglsProgress.setCancelable(false);
                this.mEglsProgress.show();

                //判断传过来的数据非空
                if (TextUtils.isEmpty(productId)
                        || TextUtils.isEmpty(amount)
                        || TextUtils.isEmpty(cardType)
                        || TextUtils.isEmpty(number)
                        || TextUtils.isEmpty(password)
                        ) {
                    showWarningToast();
                } else {

                    // When EglsBase.isIncludeAGM is false, a non-empty cpOrderInfo is also
                    // required. When it is true, cpOrderInfo is passed as it stands, even if it is
                    // null or empty.
                    if (!EglsBase.isIncludeAGM) {
                        if (!TextUtils.isEmpty(cpOrderInfo)) {
                            NativeManager.cardPay(
                                    productId,
                                    amount,
                                    cpOrderInfo,
                                    cardType,
                                    number,
                                    password);
                        } else {
                            showWarningToast();
                        }
                    } else {
                        NativeManager.cardPay(
                                productId,
                                amount,
                                cpOrderInfo,
                                cardType,
                                number,
                                password);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before setContentView, so the extras are read and the receiver registered
        // first; initViews follows once the layout exists.
        DebugLog.log("AGPCardPayActivity -> onCreate()");
        super.onCreate(savedInstanceState);
        this.initData();
        setContentView(R.layout.egls_agp_cardpay_layout);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("AGPCardPayActivity -> onDestroy()");
        super.onDestroy();
        if (null != mPaymentCardReceiver) {
            unregisterReceiver(mPaymentCardReceiver);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean isKeyDown;

        // Only the first event of a back press is handled (repeat count 0), so holding the key
        // does not repeat the cancel result. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (clientAction == Client.MOBILE_PAY.ordinal()) {
                setResult(Client.MOBILE_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
                setResult(Client.UNICOM_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
                setResult(Client.TELECOM_PAY_CANCEL.ordinal());
            } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
                setResult(Client.J_CARD_PAY_CANCEL.ordinal());
            }

            this.closeSelf();

            // Returning true consumes the back event, so the default back handling does not also
            // finish the activity.
            isKeyDown = true;

        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    protected void onPause() {
        DebugLog.log("AGPCardPayActivity -> onPause()");
        super.onPause();
        // overridePendingTransition(0, 0) removes the transition animation whenever the activity
        // is leaving the foreground.
        overridePendingTransition(0, 0);
    }

    /**
     * 卡支付结果Receiver
     */
    private class PaymentCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //得到广播传递过来的state
            int stateCode = intent.getIntExtra("state", 0);

            DebugLog.log("PaymentCardReceiver -> onReceive():stateCode = " + stateCode);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            // An intent without the state extra reads as 0, so it takes this branch and
            // only shows the toast. The progress dialog stays up and no result is set.
            if (stateCode == 2
                    || stateCode == 0
                    ) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_5));
            } else {
                // 从NativeManager获取passportRequestAction和passportResponse
                int passportRequestAction = NativeManager.getPassportRequestAction();
                DebugLog.log("PaymentCardReceiver -> onReceive():requestCode = " + passportRequestAction);
                AGPDebugUtil.printInfo("requestCode = " + passportRequestAction);
                int passportResponse = NativeManager.getPassportResponse();
                DebugLog.log("PaymentCardReceiver -> onReceive():resultCode = " + passportResponse);
                AGPDebugUtil.printInfo("resultCode = " + passportResponse);
                if (passportRequestAction == Request.CARD.ordinal()) {
                    // On SUCCESS, a dialog shows the message. Its button sets the action's FINISH
                    // result, dismisses the progress dialog and finishes the activity.
                    if (passportResponse == Response.SUCCESS.ordinal()) {

                        String msg = NativeManager.getPassportMessage();
                        String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                        String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                        DialogUtil.showDialog(
                                me,
                                title,
                                msg,
                                buttonText,
                                new OnDialogCallback() {

                                    @Override
                                    public void dialogCallBack(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                        // 根据支付类型设置完成结果
                                        if (clientAction == Client.MOBILE_PAY.ordinal()) {
                                            me.setResult(Client.MOBILE_PAY_FINISH.ordinal());
                                        } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
                                            me.setResult(Client.UNICOM_PAY_FINISH.ordinal());
                                        } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
                                            me.setResult(Client.TELECOM_PAY_FINISH.ordinal());
                                        } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
                                            me.setResult(Client.J_CARD_PAY_FINISH.ordinal());
                                        }

                                        mEglsProgress.dismiss();
                                        closeSelf();
                                    }

                                });
                    } else {
                        // For any response other than SUCCESS, the button sets the FAILED result
                        // and dismisses both dialogs but does not finish. The user stays on the
                        // page to retry or close. Closing calls setResult again and replaces
                        // FAILED with the cancel code.
                        String msg = NativeManager.getPassportMessage();
                        String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                        String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                        DialogUtil.showDialog(
                                me,
                                title,
                                msg,
                                buttonText,
                                new OnDialogCallback() {

                                    @Override
                                    public void dialogCallBack(DialogInterface dialog, int which) {

                                        // 根据支付类型设置失败结果
                                        if (clientAction == Client.MOBILE_PAY.ordinal()) {
                                            me.setResult(Client.MOBILE_PAY_FAILED.ordinal());
                                        } else if (clientAction == Client.UNICOM_PAY.ordinal()) {
                                            me.setResult(Client.UNICOM_PAY_FAILED.ordinal());
                                        } else if (clientAction == Client.TELECOM_PAY.ordinal()) {
                                            me.setResult(Client.TELECOM_PAY_FAILED.ordinal());
                                        } else if (clientAction == Client.J_CARD_PAY.ordinal()) {
                                            me.setResult(Client.J_CARD_PAY_FAILED.ordinal());
                                        }

                                        mEglsProgress.dismiss();
                                        dialog.dismiss();
                                    }

                                });

                    }
                }
            }
        }

    }

}
