/*
 * Stand-in for the Facebook SDK's Profile, which cannot be had here. Setting a different current
 * profile tells each ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;

public final class Profile {
	static final ArrayList<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	private static Profile currentProfile = null;

	public static void setCurrentProfile(Profile profile) {
		Profile oldProfile = currentProfile;
		if (oldProfile == profile) {
			return;
		}
		currentProfile = profile;
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(trackers)) {
			tracker.onCurrentProfileChanged(oldProfile, profile);
		}
	}
}
