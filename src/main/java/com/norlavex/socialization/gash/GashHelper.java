package com.norlavex.socialization.gash;

import android.app.Activity;
import android.content.Intent;

import com.gash.sdk.GashPayActivity;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Action;

/**
 * GASH payment: opens the GASH pay screen with the order's seq and mac from the pay center, and
 * reports its result through AGSHelper.onAGSDataSubmitCallback. Result code RESULT_FIRST_USER
 * means the GASH screen finished a trade; GASH's server confirms it to the pay center itself.
 */
public class GashHelper {

	private static final int REQUEST_CODE = 1;

	private static GashHelper instance = null;

	private GashHelper() {
	}

	public static synchronized GashHelper getInstance() {
		if (instance == null) {
			instance = new GashHelper();
		}
		return instance;
	}

	public void requestPurchase(Activity activity, String seq, String mac) {
		Intent intent = new Intent(activity, GashPayActivity.class);
		intent.putExtra(GashPayActivity.EXTRA_SEQ, seq);
		intent.putExtra(GashPayActivity.EXTRA_MAC, mac);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}

		String returnCode = data == null ? null : data.getStringExtra(GashPayActivity.EXTRA_RETURN_CODE);
		AGSTester.printDebug("GashHelper -> onActivityResult():resultCode = " + resultCode + ", returnCode = " + returnCode);

		if (AGSHelper.onAGSDataSubmitCallback != null) {
			if (resultCode == Activity.RESULT_FIRST_USER && "1".equals(returnCode)) {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), null);
			} else {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
			}
		}
	}
}
