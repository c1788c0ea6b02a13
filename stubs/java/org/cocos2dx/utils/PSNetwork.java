/*
 * Stand-in for the engine's PSNetwork helper, which cannot be had here: init keeps the activity
 * that the native side would ask about the network, and logs it.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.util.Log;

public class PSNetwork {
	static Activity activity = null;

	public static void init(Activity activity) {
		Log.i("PSNetwork", "init: " + activity);
		PSNetwork.activity = activity;
	}
}
