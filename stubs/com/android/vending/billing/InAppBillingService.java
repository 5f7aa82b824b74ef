// Stand-in for the Google Play in-app billing service (a billing service: not rebuilt here).
// Plain static calls instead of a bound service. It answers unpaid: a purchase is
// "user cancelled" unless test code sets paid. A paid purchase stays owned until consumed.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {
	public static boolean paid = false;

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	// owned, not yet consumed purchases: purchaseToken -> { sku, purchase JSON, signature }
	private static final Map<String, String[]> owned = new LinkedHashMap<>();

	public static int isBillingSupported(int apiVersion, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	// The purchase screen's answer: INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE when paid.
	public static synchronized Bundle buy(String packageName, String sku, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!paid) {
			bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return bundle;
		}
		String token = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "GPA." + Math.abs(token.hashCode()));
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String data = json.toString();
		String signature = sign(data);
		owned.put(token, new String[] { sku, data, signature });
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putString("INAPP_PURCHASE_DATA", data);
		bundle.putString("INAPP_DATA_SIGNATURE", signature);
		return bundle;
	}

	public static synchronized Bundle getPurchases() {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] p : owned.values()) {
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public static synchronized int consumePurchase(String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	// Base64 of the SHA-256 digest of the purchase JSON (no store key here).
	public static String sign(String data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
