package com.renmetra.shared;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Holds process-wide state as plain static fields with no synchronization. Most fields are set by
 * GameApplication's constructor and onCreate, and the activity and view fields are set by
 * GameActivity. Each field stays null, 0 or false until its writer has run.
 */
public class GlobalVariables {
	public static Application					application				= null;
	/**
	 * Stays 0 until GameApplication.onCreate runs.
	 */
	public static int							applicationPid			= 0;
	public static PackageInfo					packageInfo				= null;
	public static ActivityManager				activityManager			= null;
	public static ApplicationInfo				applicationInfo			= null;
	public static Bundle						metaData				= null;
	public static SharedPreferences 			preferences				= null;
	public static Resources	resources								= null;
	public static boolean						soLoaded				= false;
	public static boolean						debuggable				= false;
	/**
	 * Used as a prefix by the process scan to recognize this app's own packages.
	 */
	public static String 						packageName 			= null;
	public static String 						versionName				= null;
	public static String						versionCode				= null;
	public static String 						talkingDataDeviceId		= null;
	/**
	 * Set by the GameActivity constructor and cleared in onDestroy. EasyToast and
	 * FacebookPageBridge do nothing while it is null.
	 */
	public static GameActivity 					currentGameActivity 	= null;
	public static Cocos2dxGLSurfaceView 		glSurfaceView 			= null;
}
