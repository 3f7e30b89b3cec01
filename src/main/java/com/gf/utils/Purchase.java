/*
 * Parses one purchase JSON object into read-only fields. optString turns missing keys into empty
 * strings, so only data that is not a JSON object throws.
 */
package com.gf.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data (JSON) that the billing service returns.
 */
public class Purchase {
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		// sku is read from the productId key, and token from purchaseToken, the value that
		// consuming needs.
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
