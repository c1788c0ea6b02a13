/*
 * Stand-in for the Google Play billing helper (IabHelper), a billing service that cannot be had
 * here. Calls are logged under the tag "IabHelper"; the asynchronous ones answer on the main
 * thread. Setup succeeds; an inventory query gives SkuDetails made from each asked SKU id and the
 * purchases owned. It answers unpaid: a purchase flow fails with no purchase, unless a test's own
 * call (payNextPurchase) paid for that SKU; only a test's own call (addOwnedPurchase) adds an
 * owned purchase. consumeAsync consumes an owned purchase.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The store's side, kept for the process: SKUs whose next purchase is paid, purchases owned.
	private static final HashSet<String> paidSkus = new HashSet<String>();
	private static final HashMap<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
	private static int orderCount = 0;
	private static KeyPair storeKey = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
		Log.i(TAG, "new IabHelper: " + base64PublicKey);
	}

	/** For tests: the next purchase flow for this SKU is paid. */
	public static void payNextPurchase(String sku) {
		paidSkus.add(sku);
	}

	/** For tests: a purchase of this SKU is owned and not yet consumed. */
	public static void addOwnedPurchase(String sku) {
		ownedPurchases.put(sku, new Purchase(newOrderId(), sku, ""));
	}

	private static String newOrderId() {
		return "GPA.STANDIN-" + (++orderCount);
	}

	static String sign(String data) {
		try {
			if (storeKey == null) {
				storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(storeKey.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void enableDebugLogging(boolean enable, String tag) {
		Log.i(TAG, "enableDebugLogging: " + enable + ", " + tag);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Log.i(TAG, "startSetup");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		Log.i(TAG, "queryInventoryAsync: " + querySkuDetails + ", " + moreSkus);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				if (querySkuDetails) {
					for (String sku : moreSkus) {
						inventory.skuDetails.put(sku, new SkuDetails(sku));
					}
				}
				inventory.purchases.putAll(ownedPurchases);
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Log.i(TAG, "launchPurchaseFlow: " + sku + ", " + requestCode + ", " + extraData);
		if (paidSkus.remove(sku)) {
			Purchase purchase = new Purchase(newOrderId(), sku, extraData);
			ownedPurchases.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: no payment was made for " + sku + "."), null);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		Log.i(TAG, "consumeAsync: " + purchase.getSku() + ", " + purchase.getOrderId());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ownedPurchases.remove(purchase.getSku()) != null) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
				}
			}
		});
	}

	/** The purchase flow here ends without a purchase screen, so no activity result is waited for. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult: " + requestCode + ", " + resultCode + ", " + data);
		return false;
	}
}
