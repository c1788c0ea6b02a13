package com.renmetra.shared;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public final class EasyToast {
	private static final String	TAG			= "EasyToast";

	/**
	 * Always logs the message, but shows nothing when there is no current activity or the message
	 * is null.
	 */
	public static void show(final String toastMessage) {

		// The platform logger refuses a null message, so null is logged as the text "null".
		Log.d(TAG, String.valueOf(toastMessage));
		
	    if (GlobalVariables.currentGameActivity == null) {
	    	return;
	    }

	    if (toastMessage == null) {
	    	return;
	    }

		// The toast is posted to the UI thread. It uses the application context, so it does not
		// hold the activity.
		GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast authToast = Toast.makeText(GlobalVariables.application, toastMessage, Toast.LENGTH_SHORT);
				authToast.setGravity(Gravity.CENTER, 0, 0);
				authToast.show();
			}
		});
	}
}
