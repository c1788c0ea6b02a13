/*
 * Stand-in for RongCloud's RongIMLib (chat SDK), which cannot be had here. It is never set up
 * here, so hasInit stays false; setDeviceId is logged under the tag "RongIMLib".
 */
package io.rong.imlib;

import android.util.Log;

public final class RongIMLib {
	public static boolean hasInit = false;

	public static void setDeviceId(String deviceId) {
		Log.i("RongIMLib", "setDeviceId: " + deviceId);
	}
}
