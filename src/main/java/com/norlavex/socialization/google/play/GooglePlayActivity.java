/*
 * Chains three asynchronous billing steps through listeners. Setup's callback launches the
 * purchase flow, the purchase callback starts consumption, and the consume callback writes the
 * local row and returns the result. Any failing step calls finishFailed. The sku, order id, app id
 * and key come from the launching intent's extras.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSTester;

/**
 * Runs one Google Play purchase for GooglePlayHelper.requestPurchase: setup, purchase with the
 * EGLS order id as developer payload, consume. The consumed purchase is kept in the local store
 * until the pay center accepts its notify, and returned with result code 0 and status "success".
 * Any other outcome returns RESULT_FIRST_USER.
 */
public class GooglePlayActivity extends Activity {

	/**
	 * Created in onCreate with the payKey extra and disposed in onDestroy, so it lives as long as
	 * the activity.
	 */
	private IabHelper mIabHelper = null;
	private String mAppId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		final String sku = bundle.getString("sku");
		final String orderId = bundle.getString("orderId");
		mAppId = bundle.getString("appId");

		mIabHelper = new IabHelper(this, bundle.getString("payKey"));
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				AGSTester.printDebug("GooglePlayActivity -> onIabSetupFinished():" + result);
				if (result.isFailure()) {
					finishFailed();
					return;
				}
				// The order id goes in as the developer payload and comes back with the purchase,
				// where it is later stored as extra_1.
				mIabHelper.launchPurchaseFlow(sku, orderId, mPurchaseFinishedListener);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIabHelper.disposeWhenFinished();
	}

	private void finishFailed() {
		setResult(RESULT_FIRST_USER);
		finish();
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			AGSTester.printDebug("GooglePlayActivity -> onIabPurchaseFinished():" + result);
			if (result.isFailure()) {
				finishFailed();
				return;
			}
			try {
				// Consuming lets the same sku be bought again; if another async step is already
				// running, this order fails.
				mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				finishFailed();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			AGSTester.printDebug("GooglePlayActivity -> onConsumeFinished():" + result);
			if (result.isFailure()) {
				finishFailed();
				return;
			}
			// One timestamp string is reused for the stored row and the returned extras, so both
			// carry the same purchaseTime.
			String time = System.currentTimeMillis() + "";

			ContentValues cv = new ContentValues();
			cv.put("appId", mAppId);
			cv.put("orderId", purchase.getOrderId());
			cv.put("signature", purchase.getSignature());
			cv.put("data", purchase.getOriginalJson());
			cv.put("purchaseTime", time);
			cv.put("extra_1", purchase.getDeveloperPayload());

			IabDBManager manager = new IabDBManager(GooglePlayActivity.this);
			// The row is written before the result is set, so the purchase stays on record even if
			// the caller never receives the result.
			manager.tableReplace("GooglePlay", null, cv);
			manager.closeDB();

			Intent data = new Intent();
			data.putExtra("status", "success");
			data.putExtra("orderId", purchase.getOrderId());
			data.putExtra("signature", purchase.getSignature());
			data.putExtra("data", purchase.getOriginalJson());
			data.putExtra("purchaseTime", time);
			// Result code 0 equals RESULT_CANCELED, so callers read the status extra rather than
			// testing for RESULT_OK.
			setResult(0, data);
			finish();
		}
	};
}
