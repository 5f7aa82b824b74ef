/*
 * Lets the user change the password of an account saved on the device. On creation it loads the
 * account named by the "userAccount" intent extra from AccountDatabase into a PlayerInfo, inflates
 * the layout and wires the close and submit buttons. Submit checks the three fields, compares the
 * old password with the stored, decoded one, and passes the change to NativeManager. The
 * platform's reply arrives in handleResultFromPlatform, which on success rewrites the saved
 * account and finishes with a success result; close finishes with a cancel result.
 */
package com.norlavex.platform.usercenter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

public class AGPModifyActivity extends AGPBaseActivity implements View.OnClickListener {

	/**
	 * Filled by setModifyAGPPlayer during onCreate; onClick reads its password and
	 * handleResultFromPlatform saves it back to the database.
	 */
	private PlayerInfo tempAgpPlayer = null;

	private ImageButton ibModifyClose;

	private EditText etModifyOldPassword;
	private EditText etModifyNewPassword;
	private EditText etModifyConfirmPassword;

	private Button btnModifySubmit;

	private String newPassword = null;

	private void closeSelf() {
		finish();
	}

	private void initData() {
		String userAccount = getIntent().getStringExtra("userAccount");
		tempAgpPlayer = new PlayerInfo();
		// If no row matches the account, tempAgpPlayer keeps the values a fresh PlayerInfo has.
		setModifyAGPPlayer(userAccount);
	}

	private void initViews() {
		ibModifyClose = (ImageButton) findViewById(R.id.ib_modify_close);
		ibModifyClose.setOnClickListener(this);

		etModifyOldPassword = (EditText) findViewById(R.id.et_modify_old_password);
		etModifyNewPassword = (EditText) findViewById(R.id.et_modify_new_password);
		etModifyConfirmPassword = (EditText) findViewById(R.id.et_modify_confirm_password);

		btnModifySubmit = (Button) findViewById(R.id.btn_modify_submit);
		btnModifySubmit.setOnClickListener(this);
	}

	private void setModifyAGPPlayer(String account) {
		AccountDatabase accountDatabase = new AccountDatabase(this);
		Cursor cursor = accountDatabase.queryByColumn("user_account", account);
		// Only the first matching row is read; every column is copied by name into tempAgpPlayer.
		if (cursor.moveToFirst()) {
			String accountType = cursor.getString(cursor
					.getColumnIndex("account_type"));
			tempAgpPlayer.setAccountType(accountType);
			String loginType = cursor.getString(cursor
					.getColumnIndex("login_type"));
			tempAgpPlayer.setLoginType(loginType);
			tempAgpPlayer.setUserAccount(account, false);
			String eglsAccount = cursor.getString(cursor
					.getColumnIndex("egls_account"));
			tempAgpPlayer.setEglsAccount(eglsAccount, false);
			String password = cursor.getString(cursor
					.getColumnIndex("user_password"));
			tempAgpPlayer.setUserPassword(password, false);
			String uid = cursor.getString(cursor.getColumnIndex("egls_uid"));
			tempAgpPlayer.setEglsUid(uid);
			String channelUID = cursor.getString(cursor
					.getColumnIndex("channel_uid"));
			tempAgpPlayer.setChannelUid(channelUID);
			String session = cursor.getString(cursor
					.getColumnIndex("egls_token"));
			tempAgpPlayer.setEglsToken(session);
			String channelToken = cursor.getString(cursor
					.getColumnIndex("channel_token"));
			tempAgpPlayer.setChannelToken(channelToken);
		}
		if (cursor != null) {
			cursor.close();
		}
		accountDatabase.close();
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction,
			int responseAction, String message) {
		// Replies to other request actions are ignored here.
		if (requestAction == Action.Request.CHANGE_PASSWORD.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_57));
				// The account is saved again with an empty password in place of the old encoded
				// one.
				tempAgpPlayer.setUserPassword("", false);
				AccountDatabase accountDatabase = new AccountDatabase(this);
				accountDatabase.open();
				// The old row is removed by its egls account and the updated player is saved in
				// its place.
				accountDatabase.deleteAccount(tempAgpPlayer.getEglsAccount());
				accountDatabase.saveAccount(tempAgpPlayer);
				accountDatabase.close();
				LogUtil.toast(this,
						getString(R.string.egls_agp_sys_tip_53));
				// The caller can tell this result code apart from the cancel code set on close.
				setResult(Action.Client.MODIFY_PASSWORD_SUCCESS.ordinal());
				closeSelf();
			} else {
				LogUtil.toast(this, message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ibModifyClose)) {
			setResult(Action.Client.MODIFY_PASSWORD_CANCEL.ordinal());
			closeSelf();
		} else if (v.equals(btnModifySubmit)) {
			String oldPassword = etModifyOldPassword.getText().toString();
			newPassword = etModifyNewPassword.getText().toString();
			String confirmPassword = etModifyConfirmPassword.getText()
					.toString();
			// getText().toString() gives an empty string for an empty field. The fields are
			// checked in order old, new, confirm, and the first empty one stops with its own
			// toast.
			if (oldPassword == null || oldPassword.equals("")) {
				LogUtil.toast(this,
						getString(R.string.egls_agp_sys_tip_49));
				return;
			}
			if (newPassword == null || newPassword.equals("")) {
				LogUtil.toast(this,
						getString(R.string.egls_agp_sys_tip_50));
				return;
			}
			if (confirmPassword == null || confirmPassword.equals("")) {
				LogUtil.toast(this,
						getString(R.string.egls_agp_sys_tip_52));
				return;
			}
			// On a mismatch only a toast is shown and no request is sent.
			if (!confirmPassword.equals(newPassword)) {
				LogUtil.toast(
						this,
						getString(R.string.egls_agp_sys_tip_56));
			} else {
				// the stored password is encoded; compare it decoded with the entered one
				if (AppUtil.deCode(tempAgpPlayer.getUserPassword()).equals(oldPassword)) {
					// The outcome comes back through handleResultFromPlatform under the
					// CHANGE_PASSWORD request action.
					NativeManager.requestEglsPasswordModify(oldPassword,
							newPassword);
				} else {
					// A wrong old password is caught here, so no request is sent.
					LogUtil.toast(this,
							getString(R.string.egls_agp_sys_tip_55));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData uses only the intent and the database, so it can run before the layout.
		// initViews must follow setContentView because findViewById needs the inflated views.
		initData();
		setContentView(R.layout.egls_agp_modify_layout);
		initViews();
	}

}
