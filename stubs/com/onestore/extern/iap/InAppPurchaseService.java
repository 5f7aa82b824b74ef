// Stand-in for the ONE STORE in-app purchase service (a billing service: not rebuilt here).
// It answers unpaid: its purchase screen (PurchaseActivity) reports a user cancel unless test code
// sets paid. A paid purchase stays listed by getPurchases until it is consumed.
package com.onestore.extern.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppPurchaseService extends Service {
	public static boolean paid = false;

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_NOT_OWNED = 8;
	static final int RESULT_NEED_UPDATE = 11;
	private static final int API_VERSION = 5;

	// paid, not yet consumed purchases: purchaseId -> { purchase JSON, signature }
	private static final Map<String, String[]> owned = new LinkedHashMap<>();

	// Records a paid purchase for the purchase screen's intent; returns { purchase JSON, signature }.
	static synchronized String[] purchase(Intent request) {
		String purchaseId = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "ONESTORE" + Math.abs(purchaseId.hashCode()));
			json.put("packageName", request.getStringExtra("packageName"));
			json.put("productId", request.getStringExtra("productId"));
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseId", purchaseId);
			json.put("developerPayload", request.getStringExtra("developerPayload"));
			json.put("purchaseState", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String data = json.toString();
		String[] p = { data, sign(data) };
		owned.put(purchaseId, p);
		return p;
	}

	// Base64 of the SHA-256 digest of the purchase JSON (no store key here).
	private static String sign(String data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppPurchaseService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName) {
				return apiVersion <= API_VERSION ? RESULT_OK : RESULT_NEED_UPDATE;
			}

			// Details hold only productId and type, without the title and price the store gives; a
			// bundle lacking productDetailList throws.
			public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) {
				ArrayList<String> details = new ArrayList<>();
				for (String productId : productsBundle.getStringArrayList("productDetailList")) {
					details.add("{\"productId\":" + JSONObject.quote(productId) + ",\"type\":" + JSONObject.quote(productType) + "}");
				}
				Bundle result = new Bundle();
				result.putInt("responseCode", RESULT_OK);
				result.putStringArrayList("productDetailList", details);
				return result;
			}

			public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
					String productType, String developerPayload) {
				// Opens PurchaseActivity within the calling package rather than a store screen.
				Intent intent = new Intent().setClassName(packageName, PurchaseActivity.class.getName());
				intent.putExtra("packageName", packageName);
				intent.putExtra("productId", productId);
				intent.putExtra("productName", productName);
				intent.putExtra("developerPayload", developerPayload);
				Bundle result = new Bundle();
				result.putInt("responseCode", RESULT_OK);
				result.putParcelable("purchaseIntent", intent);
				return result;
			}

			// getPurchases ignores packageName, productType and continuationKey and returns every
			// unconsumed purchase in one page, where the store filters by type and pages with the
			// key.
			public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
				ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
				synchronized (InAppPurchaseService.class) {
					for (String[] p : owned.values()) {
						data.add(p[0]);
						signatures.add(p[1]);
					}
				}
				Bundle result = new Bundle();
				result.putInt("responseCode", RESULT_OK);
				result.putStringArrayList("purchaseDetailList", data);
				result.putStringArrayList("purchaseSignatureList", signatures);
				return result;
			}

			public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
				Bundle result = new Bundle();
				synchronized (InAppPurchaseService.class) {
					result.putInt("responseCode", owned.remove(purchaseId) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED);
				}
				return result;
			}
		};
	}
}
