/*
 * Stand-in for the Google Play billing helper's SkuDetails, which cannot be had here. It is made
 * from the SKU id alone; toString gives its JSON.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject json = new JSONObject();

	SkuDetails(String sku) {
		try {
			json.put("productId", sku);
			json.put("type", "inapp");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
