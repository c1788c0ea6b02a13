/*
 * Stand-in for TalkingData's TalkingDataGA (game analytics SDK), which cannot be had here. Every
 * call is logged with its arguments under the tag "TalkingData". getDeviceId makes an id once and
 * keeps it in the app's preferences.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class TalkingDataGA {
	static final String TAG = "TalkingData";

	private static final String PREFERENCES = "TalkingDataGA";
	private static final String KEY_DEVICE_ID = "deviceId";

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init: " + appId + ", " + channel);
	}

	public static String getDeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String deviceId = preferences.getString(KEY_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		Log.i(TAG, "getDeviceId: " + deviceId);
		return deviceId;
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause: " + activity);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume: " + activity);
	}

	public static void onEvent(String event) {
		Log.i(TAG, "onEvent: " + event);
	}

	public static void onEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "onEvent: " + event + ", " + parameters);
	}
}
