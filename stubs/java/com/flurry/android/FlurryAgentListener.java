/*
 * Stand-in for Flurry's FlurryAgentListener (analytics SDK), which cannot be had here.
 */
package com.flurry.android;

public interface FlurryAgentListener {
	void onSessionStarted();
}
