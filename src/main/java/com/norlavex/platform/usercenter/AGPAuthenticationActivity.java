/*
 * Collects a real name and an ID number, passes them to the native layer for verification, and
 * closes once the platform reports back. onCreate resets the flags, inflates the layout and wires
 * the close and submit buttons, so initViews must follow setContentView. A submit shows progress
 * and calls NativeManager. The outcome arrives through handleResultFromPlatform, which sets an
 * Action.Client ordinal as the activity result. The close button and back key end the screen
 * without a verification call.
 */
package com.norlavex.platform.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.LogUtil;

public class AGPAuthenticationActivity extends AGPBaseActivity implements View.OnClickListener {

	private ImageButton ibAuthenticationClose;
	private EditText etAuthenticationRealName;
	private EditText etAuthenticationNumber;
	private Button btnAuthenticationSubmit;
	private boolean isRegisterReceiver;
	/**
	 * When true, submit sends no request, and back sets a success result without closing.
	 */
	private boolean isComplete;
	private void initData() {

		isRegisterReceiver = false;
		isComplete = false;
	}

	private void initViews() {
		ibAuthenticationClose = (ImageButton) findViewById(R.id.ib_authentication_close);
		etAuthenticationRealName = (EditText) findViewById(R.id.et_authentication_realname);
		etAuthenticationNumber = (EditText) findViewById(R.id.et_authentication_number);
		btnAuthenticationSubmit = (Button) findViewById(R.id.btn_authentication_submit);
		ibAuthenticationClose.setOnClickListener(this);
		btnAuthenticationSubmit.setOnClickListener(this);

	}

	private void closeSelf() {
		finish();
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
		// Result codes are enum ordinals, so reordering Action.Response or Action.Client changes
		// the values callers receive. Both branches hide the progress shown on submit, show the
		// message and close.
		if(responseAction == Action.Response.SUCCESS.ordinal()){
			hideProgress();
			setResult(Action.Client.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal());
			LogUtil.toast(this, message);
			closeSelf();
		}else{
			hideProgress();

			setResult(Action.Client.REAL_NAME_AUTHENTICATION_FAILED.ordinal());
			LogUtil.toast(this, message);
			closeSelf();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Matches against the stored views, so initViews must have run before any click arrives.
		if (v.equals(ibAuthenticationClose)) {
			closeSelf();
		} else if (v.equals(btnAuthenticationSubmit)) {
			
			String realName = etAuthenticationRealName.getText().toString();
			String number = etAuthenticationNumber.getText().toString();
			// Progress shown here is hidden only by handleResultFromPlatform.
			showProgress();
			// Empty fields are still sent, as empty strings; nothing here stops the request when
			// either field is blank.
			if (TextUtils.isEmpty(realName)) {
				realName = "";
			}
			if (TextUtils.isEmpty(number)) {
				number = "";
			}
			if (!isComplete) {
				NativeManager.requestEglsIdentityCardVerify(realName,
						number);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// A repeat count of zero limits this to the first press of a held key. The event is
		// consumed in both branches.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// When complete, the success result is set but the activity stays open.
			if (isComplete) {
				setResult(Action.Client.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal());
			} else {
				setResult(Action.Client.REAL_NAME_AUTHENTICATION_CANCEL.ordinal());
				closeSelf();
			}
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags are reset before the layout is built and the listeners are attached.
		initData();
		setContentView(R.layout.egls_agp_authentication_layout);
		initViews();
	}

}
