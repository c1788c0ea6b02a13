/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in and app events), which cannot be had here.
 * Every call is logged with its arguments under the tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	static final String TAG = "FacebookSdk";

	// Request codes from this offset on belong to the SDK's own screens, such as login.
	private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

	public static void setIsDebugEnabled(boolean enabled) {
		Log.i(TAG, "setIsDebugEnabled: " + enabled);
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		Log.i(TAG, "addLoggingBehavior: " + behavior);
	}

	public static void sdkInitialize(Context context) {
		Log.i(TAG, "sdkInitialize: " + context);
	}

	public static int getCallbackRequestCodeOffset() {
		return CALLBACK_REQUEST_CODE_OFFSET;
	}
}
