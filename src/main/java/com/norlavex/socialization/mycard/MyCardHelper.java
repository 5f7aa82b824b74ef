package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.Intent;

import com.mycard.sdk.MyCardPayActivity;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Action;

/**
 * MyCard in-app payment: opens the MyCard pay screen with the auth code the pay center made for
 * the order, and reports its result through AGSHelper.onAGSDataSubmitCallback. MyCard's server
 * confirms the trade to the pay center itself.
 */
public class MyCardHelper {

	private static final int REQUEST_CODE = 9999;

	private static MyCardHelper instance = null;

	private MyCardHelper() {
	}

	public static synchronized MyCardHelper getInstance() {
		if (instance == null) {
			instance = new MyCardHelper();
		}
		return instance;
	}

	public void requestPurchase(Activity activity, String sn) {
		Intent intent = new Intent(activity, MyCardPayActivity.class);
		intent.putExtra(MyCardPayActivity.EXTRA_AUTH_CODE, sn);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}

		String returnCode = data == null ? null : data.getStringExtra(MyCardPayActivity.EXTRA_RETURN_CODE);
		AGSTester.printDebug("MyCardHelper -> onActivityResult():resultCode = " + resultCode + ", returnCode = " + returnCode);

		if (AGSHelper.onAGSDataSubmitCallback != null) {
			if (resultCode == Activity.RESULT_OK && "1".equals(returnCode)) {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), null);
			} else {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
			}
		}
	}
}
