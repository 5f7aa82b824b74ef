// Stand-in for the MyCard payment SDK's pay screen (a billing service: not rebuilt here).
// Started for result with the trade's auth code. It answers unpaid: the screen is left
// (RESULT_CANCELED) unless test code sets paid, then RESULT_OK with returnCode "1".
package com.mycard.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyCardPayActivity extends Activity {
	public static boolean paid = false;

	public static final String EXTRA_AUTH_CODE = "authCode";
	public static final String EXTRA_RETURN_CODE = "returnCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paid) {
			Intent data = new Intent();
			data.putExtra(EXTRA_AUTH_CODE, getIntent().getStringExtra(EXTRA_AUTH_CODE));
			data.putExtra(EXTRA_RETURN_CODE, "1");
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
