/*
 * Stand-in for Flurry's FlurryAgent (analytics SDK), which cannot be had here. Every call is
 * logged with its arguments under the tag "Flurry"; onStartSession calls the listener that the
 * Builder was given.
 */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Each call here only writes a log line and nothing reaches Flurry's servers, unlike the Flurry
 * SDK, which records sessions and events and uploads them.
 */
public final class FlurryAgent {
	private static final String TAG = "Flurry";

	private static FlurryAgentListener listener = null;

	public static class Builder {
		private FlurryAgentListener listener = null;
		private boolean logEnabled = false;
		private int logLevel = Log.WARN;
		private long continueSessionMillis = 10000;
		private boolean captureUncaughtExceptions = true;
		private boolean pulseEnabled = false;

		public Builder withListener(FlurryAgentListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public Builder withLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Builder withContinueSessionMillis(long continueSessionMillis) {
			this.continueSessionMillis = continueSessionMillis;
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
			this.captureUncaughtExceptions = captureUncaughtExceptions;
			return this;
		}

		public Builder withPulseEnabled(boolean pulseEnabled) {
			this.pulseEnabled = pulseEnabled;
			return this;
		}

		/**
		 * Only logs the Builder's settings and keeps its listener for onStartSession; the settings
		 * change nothing else in this stub.
		 */
		public void build(Context context, String apiKey) {
			Log.i(TAG, "build: " + apiKey + ", logEnabled " + logEnabled + ", logLevel " + logLevel
					+ ", continueSessionMillis " + continueSessionMillis + ", captureUncaughtExceptions "
					+ captureUncaughtExceptions + ", pulseEnabled " + pulseEnabled);
			FlurryAgent.listener = listener;
		}
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "setReportLocation: " + reportLocation);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession: " + context);
		if (listener != null) {
			listener.onSessionStarted();
		}
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession: " + context);
	}

	public static void logPayment(int resultCode, Intent data, Map<String, String> parameters) {
		Log.i(TAG, "logPayment: " + resultCode + ", " + data + ", " + parameters);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId: " + userId);
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "setGender: " + gender);
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent: " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "logEvent: " + event + ", " + parameters);
	}
}
