/*
 * Stand-in for the Google Play billing helper's Purchase, which cannot be had here. Its original
 * JSON holds the order, the SKU and the developer payload; the signature is the stand-in store's
 * own signature of that JSON.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		this.originalJson = json.toString();
		this.signature = IabHelper.sign(originalJson);
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
