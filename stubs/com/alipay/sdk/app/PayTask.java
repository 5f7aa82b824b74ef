// Stand-in for the Alipay payment SDK's PayTask (a billing service: not rebuilt here).
// It answers unpaid: resultStatus "6001" (user cancelled) unless test code sets paid, then "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	// Blocks like the real pay flow: call it off the main thread.
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (paid) {
			result.put("resultStatus", "9000");
			result.put("memo", "paid");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "user cancelled");
		}
		return result;
	}
}
