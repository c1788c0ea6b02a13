/*
 * Stand-in for the Facebook SDK's LoginManager, a sign-in service that cannot be had here. Calls
 * are logged under the tag "FacebookSdk". No one can sign in here: a login ends in the registered
 * callback's onError. Only a test's own call (succeedNextLogin, cancelNextLogin, failNextLogin)
 * may give the next login another outcome.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
	private static final String TAG = "FacebookSdk";

	private static final LoginManager instance = new LoginManager();

	private static AccessToken nextAccount = null;
	private static boolean nextCancelled = false;
	private static FacebookException nextError = null;

	private FacebookCallback<LoginResult> callback = null;

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests: the next login succeeds for this account. */
	public static void succeedNextLogin(String userId, String name, String email) {
		nextAccount = new AccessToken(userId, name, email);
	}

	/** For tests: the user cancels the next login. */
	public static void cancelNextLogin() {
		nextCancelled = true;
	}

	/** For tests: the next login fails with this error. */
	public static void failNextLogin(FacebookException error) {
		nextError = error;
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		Log.i(TAG, "setLoginBehavior: " + loginBehavior);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		Log.i(TAG, "registerCallback: " + callbackManager);
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.i(TAG, "logInWithReadPermissions: " + activity + ", " + permissions);
		AccessToken account = nextAccount;
		boolean cancelled = nextCancelled;
		FacebookException error = nextError;
		nextAccount = null;
		nextCancelled = false;
		nextError = null;
		if (callback == null) {
			return;
		}
		if (account != null) {
			AccessToken.setCurrentAccessToken(account);
			callback.onSuccess(new LoginResult(account));
		} else if (cancelled) {
			callback.onCancel();
		} else {
			callback.onError(error != null ? error : new FacebookException("Facebook sign-in is not available on this device."));
		}
	}

	public void logOut() {
		Log.i(TAG, "logOut");
		AccessToken.setCurrentAccessToken(null);
	}
}
