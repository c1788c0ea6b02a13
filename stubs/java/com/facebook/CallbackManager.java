/*
 * Stand-in for the Facebook SDK's CallbackManager, which cannot be had here. It takes the
 * activity results whose request code is the SDK's login request code.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					boolean taken = requestCode == FacebookSdk.getCallbackRequestCodeOffset();
					Log.i(FacebookSdk.TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data + ", taken: " + taken);
					return taken;
				}
			};
		}
	}
}
