/*
 * Parses one purchase JSON string into its fields at construction. It keeps the raw string and the
 * signature next to them, and nothing changes them afterwards.
 */
package com.norlavex.socialization.google.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON the billing service returns.
 */
public class Purchase {
	private String mOrderId;
	private String mSku;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;
	/**
	 * The string exactly as received, kept unparsed beside mSignature.
	 */
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Only input that is not a JSON object throws. For each missing key optString gives "" and
		// optInt gives 0, so an absent purchaseState reads as 0.
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
