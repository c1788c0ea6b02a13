/*
 * Stand-in for the engine's PSNative helper, which cannot be had here: init keeps the activity
 * that the native side would call back into, and logs it.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.util.Log;

public class PSNative {
	static Activity activity = null;

	public static void init(Activity activity) {
		Log.i("PSNative", "init: " + activity);
		PSNative.activity = activity;
	}
}
