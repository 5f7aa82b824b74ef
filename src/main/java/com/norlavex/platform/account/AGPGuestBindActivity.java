/*
 * Offers a guest account ways to bind to another account type, with buttons shown by region and by
 * AGPHelper's login-enabled flags. The EGLS button hands the flow to AGPNewAccountActivity with a
 * clientAction extra and closes this screen. Each third-party button records its bind action in
 * clientAction and starts AGPHelper2's login with a PlayerInfo carrying an account-type string.
 * The screen stays open until a platform result with SUCCESS arrives, which shows the message and
 * finishes it.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

/**
 * 游客账号绑定界面
 */
public class AGPGuestBindActivity extends AGPBaseActivity implements View.OnClickListener {

    /**
     * 关闭按钮
     */
    private ImageButton ibGuestBindClose;
    /**
     * 绑定EGLS账号按钮
     */
    private ImageButton ibGuestBindEgls;
    /**
     * 绑定微信账号按钮
     */
    private ImageButton ibGuestBindWeChat;
    /**
     * 绑定QQ账号按钮
     */
    private ImageButton ibGuestBindQQ;
    /**
     * 绑定Google账号按钮
     */
    private ImageButton ibGuestBindGoogle;
    /**
     * 绑定Facebook账号按钮
     */
    private ImageButton ibGuestBindFacebook;

    /**
     * 当前的绑定操作
     */
    private int clientAction = -1;

    /**
     * Any successful response closes the screen, whichever request it answers; non-success
     * responses are ignored and leave it open.
     */
    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        if (responseAction == Action.Response.SUCCESS.ordinal()) {
            hideProgress();
            LogUtil.toast(AGPGuestBindActivity.this, message);
            closeSelf();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibGuestBindClose)) {
            closeSelf();
        } else if (v.equals(ibGuestBindEgls)) {
            // clientAction is forwarded as an int extra, and this screen finishes right after
            // starting the next, so Back does not return here.
            clientAction = Action.Client.BIND.ordinal();
            Intent intent = new Intent(AGPGuestBindActivity.this, AGPNewAccountActivity.class);
            intent.putExtra("clientAction", clientAction);
            startActivity(intent);
            closeSelf();
        } else if (v.equals(ibGuestBindWeChat)) {
            clientAction = Action.Client.BIND_WE_CHAT.ordinal();
            PlayerInfo pi = new PlayerInfo();
            // Each provider button sets its own account-type string, and that is the only field
            // set on the PlayerInfo before login.
            pi.setAccountType("4");
            // This call does not close the screen; it closes later, when handleResultFromPlatform
            // sees SUCCESS.
            AGPHelper2.getInstance().login(AGPGuestBindActivity.this, true, true, pi);
        } else if (v.equals(ibGuestBindQQ)) {
            clientAction = Action.Client.BIND_QQ.ordinal();
            PlayerInfo pi = new PlayerInfo();
            pi.setAccountType("5");
            AGPHelper2.getInstance().login(AGPGuestBindActivity.this, true, true, pi);
        } else if (v.equals(ibGuestBindGoogle)) {
            clientAction = Action.Client.BIND_GOOGLE.ordinal();
            PlayerInfo pi = new PlayerInfo();
            pi.setAccountType("2");
            AGPHelper2.getInstance().login(AGPGuestBindActivity.this, true, true, pi);
        } else if (v.equals(ibGuestBindFacebook)) {
            clientAction = Action.Client.BIND_FACEBOOK.ordinal();
            PlayerInfo pi = new PlayerInfo();
            pi.setAccountType("3");
            AGPHelper2.getInstance().login(AGPGuestBindActivity.this, true, true, pi);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to BIND, so clientAction holds the EGLS bind action until a button replaces it.
        clientAction = Action.Client.BIND.ordinal();
    }

    /**
     * 初始化View组件
     */
    private void initViews() {
        // Every button gets this listener, including ones changeUI leaves hidden.
        ibGuestBindClose = (ImageButton) findViewById(R.id.ib_guestbind_close);
        ibGuestBindClose.setOnClickListener(this);
        ibGuestBindEgls = (ImageButton) findViewById(R.id.ib_guestbind_egls);
        ibGuestBindEgls.setOnClickListener(this);
        ibGuestBindWeChat = (ImageButton) findViewById(R.id.ib_guestbind_wechat);
        ibGuestBindWeChat.setOnClickListener(this);
        ibGuestBindQQ = (ImageButton) findViewById(R.id.ib_guestbind_qq);
        ibGuestBindQQ.setOnClickListener(this);
        ibGuestBindGoogle = (ImageButton) findViewById(R.id.ib_guestbind_google);
        ibGuestBindGoogle.setOnClickListener(this);
        ibGuestBindFacebook = (ImageButton) findViewById(R.id.ib_guestbind_facebook);
        ibGuestBindFacebook.setOnClickListener(this);
        changeUI();
    }

    /**
     * 根据地区进行UI变化
     */
    private void changeUI() {
        // changeUI only ever sets buttons VISIBLE, so a button not offered for the region keeps
        // the visibility given in the layout.
        if (EglsBase.isCNPublishment()) {
            ibGuestBindEgls.setVisibility(View.VISIBLE);
            // WeChat depends on wechatLoginEnabled and QQ on qqLoginEnabled; the two are independent.
            if (AGPHelper.wechatLoginEnabled) {
                ibGuestBindWeChat.setVisibility(View.VISIBLE);
            }
            if (AGPHelper.qqLoginEnabled) {
                ibGuestBindQQ.setVisibility(View.VISIBLE);
            }
        } else if (EglsBase.isKRPublishment()) {
            if (AGPHelper.googleLoginEnabled) {
                ibGuestBindGoogle.setVisibility(View.VISIBLE);
            }
            if (AGPHelper.facebookLoginEnabled) {
                ibGuestBindFacebook.setVisibility(View.VISIBLE);
            }
        } else {
            ibGuestBindEgls.setVisibility(View.VISIBLE);
            if (AGPHelper.googleLoginEnabled) {
                ibGuestBindGoogle.setVisibility(View.VISIBLE);
            }
            if (AGPHelper.facebookLoginEnabled) {
                ibGuestBindFacebook.setVisibility(View.VISIBLE);
            }
        }
    }

    private void closeSelf() {
        AGPGuestBindActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData sets the default clientAction first; initViews must follow setContentView
        // because it looks views up in that layout.
        initData();
        setContentView(R.layout.egls_agp_guestbind_layout);
        initViews();
    }
}
