/*
 * Stand-in for the Google Play billing helper's Inventory, which cannot be had here: the SKU
 * details asked for and the purchases owned.
 */
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;

public class Inventory {
	final HashMap<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
