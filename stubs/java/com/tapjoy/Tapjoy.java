/*
 * Stand-in for the Tapjoy SDK's Tapjoy class (ads and analytics), which cannot be had here. Every
 * call is logged with its arguments under the tag "Tapjoy"; connect answers onConnectSuccess.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Here connect reaches no server and at once calls onConnectSuccess, never onConnectFailure,
 * unlike the Tapjoy SDK, whose connection can fail; other calls only log.
 */
public final class Tapjoy {
	static final String TAG = "Tapjoy";

	public static void setDebugEnabled(boolean enabled) {
		Log.i(TAG, "setDebugEnabled: " + enabled);
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
		Log.i(TAG, "connect: " + sdkKey + ", " + connectFlags);
		if (listener != null) {
			listener.onConnectSuccess();
		}
	}

	public static void onActivityStart(Activity activity) {
		Log.i(TAG, "onActivityStart: " + activity);
	}

	public static void onActivityStop(Activity activity) {
		Log.i(TAG, "onActivityStop: " + activity);
	}

	public static void setUserID(String userId) {
		Log.i(TAG, "setUserID: " + userId);
	}

	public static void setUserLevel(int userLevel) {
		Log.i(TAG, "setUserLevel: " + userLevel);
	}

	public static void trackEvent(String name) {
		Log.i(TAG, "trackEvent: " + name);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		Log.i(TAG, "trackEvent: " + category + ", " + name + ", " + parameter1 + ", " + parameter2);
	}

	public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
		Log.i(TAG, "trackPurchase: " + skuDetails + ", " + purchaseData + ", " + dataSignature + ", " + campaignId);
	}
}
