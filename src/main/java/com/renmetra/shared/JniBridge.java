package com.renmetra.shared;

import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Declares two native methods and offers static getters for values read from GlobalVariables,
 * Build and MemoryHelper. It also has two posting methods that pass messages to JniBridgeThread.
 * Each posting method holds its own lock, so UI posts are serialized among themselves, GL posts
 * likewise, and the two kinds never block each other.
 */
public final class JniBridge {

	private static final Lock	uilock			= new ReentrantLock();
	private static final Lock	gllock			= new ReentrantLock();

	public static native boolean	getAppIsReady();
	public static native void		handleGlMessage(String jsonString);

	public static String getPackageName() {
		return GlobalVariables.packageName;
	}

	public static String getVersionName() {
		return GlobalVariables.versionName;
	}

	public static String getVersionCode() {
		return GlobalVariables.versionCode;
	}

	public static boolean isDebuggable() {
		return GlobalVariables.debuggable;
	}

	/**
	 * @return The user-visible SDK version of the framework; its possible
	 *         values are defined in {@link android.os.Build.VERSION_CODES}.
	 */
	public static int getOsVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return The user-visible version string.
	 */
	public static String getOsVersionString() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return The total device memory as recorded by MemoryHelper.
	 */
	public static int getRamSize() {
		return MemoryHelper.DEVICE_TOTAL_MEMORY;
	}

	/**
	 * Returns the launch-time string that GameApplication.onCreate stored.
	 */
	public static String getTalkingDataDeviceId() {
		return GlobalVariables.talkingDataDeviceId;
	}

	/**
	 * Wraps the raw JSON in a JniBridgeParameter before it is queued.
	 */
	public static void postUiMessage(String jsonString) {
		uilock.lock();
		JniBridgeThread.postUiMessage(new JniBridgeParameter(jsonString));
		uilock.unlock();
	}

	/**
	 * Unlike postUiMessage, this takes an already built parameter object.
	 */
	public static void postGlMessage(JniBridgeParameter messageParameter) {
		gllock.lock();
		JniBridgeThread.postGlMessage(messageParameter);
		gllock.unlock();
	}
}
