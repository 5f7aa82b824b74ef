/*
 * Drives Play billing through static calls on InAppBillingService and reports each outcome to a
 * caller-supplied listener as an IabResult, where response 0 means success. Setup is posted to the
 * main thread and sets mSetupDone. The purchase flow runs and answers on the calling thread.
 * Inventory query and consume each run on a new thread and post their answer back to the main
 * looper. Those two share one in-progress flag, changed only inside synchronized methods, so a
 * second one started while the first runs throws IabAsyncInProgressException.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3, managed "inapp" items): setup, purchase, inventory query
 * and consume. The purchase signature is not checked here: it goes to the pay center with the
 * purchase notify.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The helper's own code for a purchase that billing accepted but whose JSON would not parse;
	 * being nonzero, it makes isFailure() true.
	 */
	private static final int IABHELPER_BAD_RESPONSE = -1002;

	private Context mContext;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	/**
	 * mAsyncInProgress and mAsyncOperation are changed only in the synchronized flag methods;
	 * mAsyncOperation names the running operation for the exception message.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * Keeps the application context, not the activity, to supply the package name for purchases.
	 */
	public IabHelper(Activity activity, String base64PublicKey) {
		mContext = activity.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean getSetupDone() {
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// the answer comes on the main thread, where a bound billing service connects
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int response = InAppBillingService.isBillingSupported(API_VERSION, ITEM_TYPE_INAPP);
				// Setup counts as done only for response 0; for any other code mSetupDone stays
				// false, and the listener is still called with the error message.
				mSetupDone = response == 0;
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}
		});
	}

	/**
	 * Answers on the caller's thread before returning and takes no async flag, so it is not
	 * blocked by a running inventory query or consume.
	 */
	public void launchPurchaseFlow(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
		logDebug("Buying " + sku);
		Bundle bundle = InAppBillingService.buy(mContext.getPackageName(), sku, developerPayload);
		// Bundle.getInt gives 0 when RESPONSE_CODE is absent, and 0 is taken as success here.
		int response = bundle.getInt("RESPONSE_CODE");
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		try {
			Purchase purchase = new Purchase(bundle.getString("INAPP_PURCHASE_DATA"), bundle.getString("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
	}

	// The answer comes on the main thread, as setup's does.
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The flag is taken on the calling thread before the worker starts, so a clash is thrown
		// to the caller and never reaches the listener.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				Bundle bundle = InAppBillingService.getPurchases();
				int response = bundle.getInt("RESPONSE_CODE");
				IabResult result = new IabResult(response, "Inventory refresh successful.");
				if (response != 0) {
					result = new IabResult(response, "Error refreshing inventory.");
				} else {
					ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					try {
						// data and signatures are parallel lists, where index i of one belongs to
						// index i of the other. A parse error ends the loop, so the inventory
						// keeps the entries before the bad one and the result becomes
						// IABHELPER_BAD_RESPONSE. Entries with the same SKU replace each other in
						// Inventory.
						for (int i = 0; i < data.size(); i++) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
					}
				}
				// The flag is cleared before the answer is posted, so the listener can start the
				// next async operation, such as a consume, from its own callback.
				flagEndAsync();
				final IabResult queryResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(queryResult, inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		final Handler handler = new Handler(Looper.getMainLooper());
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				// The purchase token identifies what to consume; the listener gets the same
				// Purchase back along with the result.
				int response = InAppBillingService.consumePurchase(purchase.getToken());
				logDebug("Consume " + purchase.getSku() + ": response " + response);
				final IabResult result = new IabResult(response,
						response == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				flagEndAsync();
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	// Nothing is bound here: disposing ends the setup; an operation in progress still finishes.
	public void disposeWhenFinished() {
		logDebug("Disposing.");
		mSetupDone = false;
	}

	/**
	 * Throws while another operation holds the flag; otherwise records the name and takes the
	 * flag. Each worker releases it with flagEndAsync after its service call.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/**
	 * Logs only after enableDebugLogging(true); logging is off by default.
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
