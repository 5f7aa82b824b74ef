/*
 * Runs Alipay's blocking payV2 call on a new thread, then posts its resultStatus string back
 * through the activity's UI thread to the caller's callback.
 */
package com.norlavex.socialization.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.norlavex.socialization.components.AGSTester;

import java.util.Map;

/**
 * Alipay app payment: pays the order string the pay center signed and hands Alipay's result
 * status ("9000" paid) back on the main thread.
 */
public class AliPayHelper {

	/**
	 * Created lazily by getInstance, which is synchronized so two threads cannot create two
	 * instances.
	 */
	private static AliPayHelper instance = null;

	public interface OnAliPayResultCallback {
		void onPayResult(String code);
	}

	private AliPayHelper() {
	}

	public static synchronized AliPayHelper getInstance() {
		if (instance == null) {
			instance = new AliPayHelper();
		}
		return instance;
	}

	public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The second argument true lets Alipay show its loading dialog, and the call
				// returns only once the payment flow ends.
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				final String resultStatus = result.get("resultStatus");
				AGSTester.printDebug("AliPayHelper -> requestPurchase():resultStatus = " + resultStatus + ", memo = " + result.get("memo"));

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callback.onPayResult(resultStatus);
					}
				});
			}
		}).start();
	}
}
