// Stand-in for the ONE STORE purchase screen that getPurchaseIntent's intent opens (a billing
// service: not rebuilt here). Unpaid it answers a user cancel; paid (test code only) the purchase.
package com.onestore.extern.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (InAppPurchaseService.paid) {
			String[] p = InAppPurchaseService.purchase(getIntent());
			data.putExtra("responseCode", InAppPurchaseService.RESULT_OK);
			data.putExtra("purchaseData", p[0]);
			data.putExtra("purchaseSignature", p[1]);
		} else {
			data.putExtra("responseCode", InAppPurchaseService.RESULT_USER_CANCELED);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
