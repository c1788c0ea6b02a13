/*
 * Stand-in for the Facebook SDK's AccessToken, which cannot be had here. A token names the account
 * that signed in; setting a different current token tells each AccessTokenTracker.
 */
package com.facebook;

import java.util.ArrayList;

public final class AccessToken {
	static final ArrayList<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	private static AccessToken currentAccessToken = null;

	final String userId;
	final String name;
	final String email;

	public AccessToken(String userId, String name, String email) {
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken = currentAccessToken;
		if (oldAccessToken == accessToken) {
			return;
		}
		currentAccessToken = accessToken;
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
		}
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + "}";
	}
}
