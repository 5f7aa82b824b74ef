// Stand-in for the GASH payment SDK's pay screen (a billing service: not rebuilt here).
// Started for result with the order's seq and mac. It answers unpaid: the screen is left
// (RESULT_CANCELED) unless test code sets paid, then RESULT_FIRST_USER (the SDK's "finished")
// with returnCode "1".
package com.gash.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GashPayActivity extends Activity {
	public static boolean paid = false;

	public static final String EXTRA_SEQ = "seq";
	public static final String EXTRA_MAC = "mac";
	public static final String EXTRA_RETURN_CODE = "returnCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paid) {
			Intent data = new Intent();
			data.putExtra(EXTRA_SEQ, getIntent().getStringExtra(EXTRA_SEQ));
			data.putExtra(EXTRA_RETURN_CODE, "1");
			setResult(RESULT_FIRST_USER, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
