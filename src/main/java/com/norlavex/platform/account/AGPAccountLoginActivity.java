/*
 * Shows the username and password login screen and hands a filled PlayerInfo to AGPHelper2.login
 * when the form is valid. onCreate sets the layout and wires the views, and changeUI reveals the
 * register button and its separator for the CN publishment. Leaving by the close button or by Back
 * opens AGPLoggedinActivity when AccountDatabase reports a logged-in account, or AGPIndexActivity
 * when it does not, and then finishes. A success response sets isLogin and closes the screen, and
 * that flag stops a later Back from opening another screen.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class AGPAccountLoginActivity extends AGPBaseActivity implements View.OnClickListener {
    private ImageButton ibAccountLoginClose;
    private EditText etAccountLoginUsername, etAccountLoginPassword;
    private Button btnAccountLoginSubmit, btnAccountLoginForget, btnAccountLoginRegister;
    private TextView tvAccountLoginHyphen;
    /**
     * Set only by a success response; while it is true, Back is consumed without starting any
     * activity.
     */
    private boolean isLogin = false;


    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        // Only a success response is acted on; any other response leaves the form open for another
        // try.
        if (responseAction == Action.Response.SUCCESS.ordinal()) {
            isLogin = true;
            closeSelf();
        }
    }

    private void changeUI() {
        // This branch only makes the two views visible and never hides them, so outside the CN
        // publishment they keep the visibility the layout gives them.
        if (EglsBase.isCNPublishment()) {
            btnAccountLoginRegister.setVisibility(View.VISIBLE);
            tvAccountLoginHyphen.setVisibility(View.VISIBLE);
        }
    }

    private void closeSelf() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData is empty here. The views are looked up only after setContentView, because
        // findViewById needs the layout in place.
        initData();

        setContentView(R.layout.egls_agp_accountlogin_layout);

        initViews();

    }

    private void initData() {
    }

    private void initViews() {
        ibAccountLoginClose = findViewById(R.id.ib_accountlogin_close);
        ibAccountLoginClose.setOnClickListener(this);

        etAccountLoginUsername = findViewById(R.id.et_accountlogin_username);
        etAccountLoginPassword = findViewById(R.id.et_accountlogin_password);

        btnAccountLoginSubmit = findViewById(R.id.btn_accountlogin_submit);
        btnAccountLoginSubmit.setOnClickListener(this);

        btnAccountLoginForget = findViewById(R.id.btn_accountlogin_forget);
        btnAccountLoginForget.setOnClickListener(this);

        btnAccountLoginRegister = findViewById(R.id.btn_accountlogin_register);
        btnAccountLoginRegister.setOnClickListener(this);

        tvAccountLoginHyphen = findViewById(R.id.tv_accountlogin_hyphen);

        changeUI();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(ibAccountLoginClose)) {
            Intent intent;
            // The database is opened only to choose the next screen, and it is closed before that
            // screen starts.
            AccountDatabase database = new AccountDatabase(this);
            if (database.hasLoggedInAccount()) {
                intent = new Intent(this, AGPLoggedinActivity.class);
            } else {
                intent = new Intent(this, AGPIndexActivity.class);
            }
            database.close();
            startActivity(intent);
            closeSelf();
        } else if (view.equals(btnAccountLoginForget)) {
            startActivity(new Intent(this, AGPForgetActivity.class));
        } else if (view.equals(btnAccountLoginRegister)) {
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            // The ordinal of Action.Client.REGISTER travels under the clientAction key, so the
            // receiving screen gets an int, not the enum.
            intent.putExtra("clientAction", Action.Client.REGISTER.ordinal());
            startActivity(intent);
            closeSelf();
        } else if (view.equals(btnAccountLoginSubmit)) {
            String username = etAccountLoginUsername.getText().toString();
            String password = etAccountLoginPassword.getText().toString();

            // An empty username shows tip 1 and stops there; the password is checked only once the
            // username passes.
            if (FormatUtil.isEmpty(username)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_1));
            } else {
                // When splitWithSpace returns more than one piece, the pieces are joined with
                // nothing between them and trimmed, so "ab cd" split into "ab" and "cd" becomes
                // "abcd". The result is written back into the field, so the user sees the name
                // that is sent.
                String[] names = FormatUtil.splitWithSpace(username);
                if (names.length > 1) {

                    String name = "";
                    for (int i = 0; i < names.length; i++) {
                        name = name + names[i];
                    }
                    username = name.trim();
                    etAccountLoginUsername.setText(username);
                }

                // The password is checked after the username cleanup, so the rewritten username
                // stays in the field even when the password is missing.
                if (password == null || password.equals("")) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
                } else {
                    PlayerInfo user = new PlayerInfo();
                    // Both credentials go through the encrypting setters. Type "1" is the code
                    // that isEglsAccount reports as true.
                    user.setUserAccount(username, true);
                    user.setUserPassword(password, true);
                    user.setAccountType("1");
                    // Nothing here waits for the outcome; the screen closes only when a success
                    // response reaches handleResultFromPlatform.
                    AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, user);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled, so a held key with a repeat count above zero does
        // not redirect again. Back is consumed in both cases, so the default finish never runs
        // from here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isLogin) {
                Intent intent;
                AccountDatabase database = new AccountDatabase(this);
                if (database.hasLoggedInAccount()) {
                    intent = new Intent(this, AGPLoggedinActivity.class);
                } else {
                    intent = new Intent(this, AGPIndexActivity.class);
                }
                database.close();
                startActivity(intent);
                closeSelf();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
