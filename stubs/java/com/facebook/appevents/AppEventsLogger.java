/*
 * Stand-in for the Facebook SDK's AppEventsLogger, which cannot be had here: activateApp is
 * logged under the tag "FacebookSdk".
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {

	public static void activateApp(Application application) {
		Log.i("FacebookSdk", "activateApp: " + application);
	}
}
