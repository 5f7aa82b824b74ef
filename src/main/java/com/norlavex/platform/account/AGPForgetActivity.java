/*
 * Shows the forgot-password menu, choosing between one email entry and a set of email, mobile and
 * customer-service entries according to EglsBase.isCNPublishment(). The email and mobile buttons
 * open AGPFindActivity with two boolean extras that select the recovery channel. The service
 * button hands a fixed number string to DeviceInfo.dial, and the close button or a first Back
 * press finishes the screen. This screen sends no platform requests itself; recovery results are
 * handled in AGPFindActivity.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * 忘记密码界面
 */
public class AGPForgetActivity extends AGPBaseActivity implements View.OnClickListener {

    /**
     * 关闭按钮
     */
    private ImageButton ibForgetClose;
    /**
     * 邮箱找回（非国内发行时显示）
     */
    private ImageView ivForgetEmail;
    private EglsAutoScaleMinSizeTextView asmstvForgetEmail;
    /**
     * The three views of each entry (icon, label, button) are shown or hidden together in
     * changeUI; only the button gets a click listener.
     */
    private ImageButton ibForgetEmail;
    /**
     * 邮箱找回（国内发行时显示）
     */
    private ImageView ivForgetEmailCN;
    private EglsAutoScaleMinSizeTextView asmstvForgetEmailCN;
    private ImageButton ibForgetEmailCN;
    /**
     * 手机找回（国内发行时显示）
     */
    private ImageView ivForgetMobileCN;
    private EglsAutoScaleMinSizeTextView asmstvForgetMobileCN;
    private ImageButton ibForgetMobileCN;
    /**
     * 人工客服（国内发行时显示）
     */
    private ImageView ivForgetCustomerCN;
    private EglsAutoScaleMinSizeTextView asmstvForgetCustomerCN;
    private ImageButton ibForgetCustomerCN;

    /**
     * Left empty: no result from the platform changes this screen.
     */
    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
    }

    @Override
    public void onClick(View v) {
        // Both extras are set explicitly to opposite values, because AGPFindActivity reads each
        // with a false default and checks mobile before email when picking icons.
        if (v.equals(ibForgetMobileCN)) {
            Intent intent = new Intent(AGPForgetActivity.this, AGPFindActivity.class);
            intent.putExtra("isFindByEmail", false);
            intent.putExtra("isFindByMobile", true);
            startActivity(intent);
        } else if (v.equals(ibForgetEmail) || v.equals(ibForgetEmailCN)) {
            Intent intent = new Intent(AGPForgetActivity.this, AGPFindActivity.class);
            intent.putExtra("isFindByEmail", true);
            intent.putExtra("isFindByMobile", false);
            startActivity(intent);
        } else if (v.equals(ibForgetCustomerCN)) {
            // The number is passed as a string constant; how it is dialled is decided inside
            // DeviceInfo.dial.
            DeviceInfo.dial(AGPForgetActivity.this, "4000000000");
        } else if (v.equals(ibForgetClose)) {
            closeSelf();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    /**
     * 初始化界面UI
     */
    private void initViews() {
        // Every view is looked up before changeUI runs, since changeUI sets the visibility of all
        // twelve of them.
        ibForgetClose = (ImageButton) findViewById(R.id.ib_forget_close);
        ibForgetClose.setOnClickListener(this);
        ibForgetEmail = (ImageButton) findViewById(R.id.ib_forget_email);
        ibForgetEmail.setOnClickListener(this);
        ivForgetEmail = (ImageView) findViewById(R.id.iv_forget_email);
        asmstvForgetEmail = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_forget_email);
        ibForgetEmailCN = (ImageButton) findViewById(R.id.ib_forget_email_cn);
        ibForgetEmailCN.setOnClickListener(this);
        ivForgetEmailCN = (ImageView) findViewById(R.id.iv_forget_email_cn);
        asmstvForgetEmailCN = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_forget_email_cn);
        ibForgetMobileCN = (ImageButton) findViewById(R.id.ib_forget_mobile_cn);
        ibForgetMobileCN.setOnClickListener(this);
        ivForgetMobileCN = (ImageView) findViewById(R.id.iv_forget_mobile_cn);
        asmstvForgetMobileCN = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_forget_mobile_cn);
        ibForgetCustomerCN = (ImageButton) findViewById(R.id.ib_forget_customer_cn);
        ibForgetCustomerCN.setOnClickListener(this);
        ivForgetCustomerCN = (ImageView) findViewById(R.id.iv_forget_customer_cn);
        asmstvForgetCustomerCN = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_forget_customer_cn);

        changeUI();
    }

    /**
     * 根据地区进行UI变化
     */
    private void changeUI() {
        // The two branches mirror each other. CN mode hides the single email entry and shows the
        // three CN entries, and other modes do the reverse, so exactly one set is visible.
        if (EglsBase.isCNPublishment()) {
            ibForgetEmail.setVisibility(View.GONE);
            ivForgetEmail.setVisibility(View.GONE);
            asmstvForgetEmail.setVisibility(View.GONE);
            ibForgetEmailCN.setVisibility(View.VISIBLE);
            ivForgetEmailCN.setVisibility(View.VISIBLE);
            asmstvForgetEmailCN.setVisibility(View.VISIBLE);
            ibForgetMobileCN.setVisibility(View.VISIBLE);
            ivForgetMobileCN.setVisibility(View.VISIBLE);
            asmstvForgetMobileCN.setVisibility(View.VISIBLE);
            ibForgetCustomerCN.setVisibility(View.VISIBLE);
            ivForgetCustomerCN.setVisibility(View.VISIBLE);
            asmstvForgetCustomerCN.setVisibility(View.VISIBLE);
        } else {
            ibForgetEmail.setVisibility(View.VISIBLE);
            ivForgetEmail.setVisibility(View.VISIBLE);
            asmstvForgetEmail.setVisibility(View.VISIBLE);
            ibForgetEmailCN.setVisibility(View.GONE);
            ivForgetEmailCN.setVisibility(View.GONE);
            asmstvForgetEmailCN.setVisibility(View.GONE);
            ibForgetMobileCN.setVisibility(View.GONE);
            ivForgetMobileCN.setVisibility(View.GONE);
            asmstvForgetMobileCN.setVisibility(View.GONE);
            ibForgetCustomerCN.setVisibility(View.GONE);
            ivForgetCustomerCN.setVisibility(View.GONE);
            asmstvForgetCustomerCN.setVisibility(View.GONE);
        }
    }

    private void closeSelf() {
        AGPForgetActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first Back event finishes the screen; repeats from a held key fall through to
        // the superclass, as do all other keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.egls_agp_forget_layout);
        initViews();
    }
}
