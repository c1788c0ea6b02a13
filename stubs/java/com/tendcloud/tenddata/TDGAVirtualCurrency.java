/*
 * Stand-in for TalkingData's TDGAVirtualCurrency (payment reports), which cannot be had here:
 * each call is logged with its arguments under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public final class TDGAVirtualCurrency {

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		Log.i(TalkingDataGA.TAG, "onChargeRequest: " + orderId + ", " + iapId + ", " + currencyAmount + ", "
				+ currencyType + ", " + virtualCurrencyAmount + ", " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i(TalkingDataGA.TAG, "onChargeSuccess: " + orderId);
	}
}
