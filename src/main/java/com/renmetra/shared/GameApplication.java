package com.renmetra.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renmetra.targeted.GameApplicationEventHandler;

/**
 * Registers itself as the global Application when it is constructed, then fills GlobalVariables in
 * onCreate. In order, it records the pid, package and application info, the activity manager,
 * preferences and resources, loads the "Game" native library, and derives the debug flag, package
 * name, versions and a device id. Each lookup sits in its own try block, so one failure leaves
 * that field null and the rest go on. MemoryHelper and the targeted event handler start only after
 * this setup, and low-memory events are forwarded to MemoryHelper.
 */
public class GameApplication extends Application {
	
	private static GameApplication s_instance = null;
	
	private GameApplicationEventHandler eventHandler = new GameApplicationEventHandler(this);
	
	public static GameApplication getInstance() {
		return s_instance;
    }
	
    public GameApplication() {
		s_instance = this;
		GlobalVariables.application = this;
	}
	
	@Override
	public void onCreate() {
		Log.w(this.toString(), "onCreate");
		super.onCreate();

		// These callbacks only log each activity transition.
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {
				Log.w(activity.toString(), "onActivityStopped");
			}
			@Override
			public void onActivityStarted(Activity activity) {
				Log.w(activity.toString(), "onActivityStarted");
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.w(activity.toString(), "onActivitySaveInstanceState");
			}
			@Override
			public void onActivityResumed(Activity activity) {
				Log.w(activity.toString(), "onActivityResumed");
			}
			@Override
			public void onActivityPaused(Activity activity) {
				Log.w(activity.toString(), "onActivityPaused");
			}
			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.w(activity.toString(), "onActivityDestroyed");
			}
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.w(activity.toString(), "onActivityCreated");
			}
		});

		// The trainer scan reads this pid so it never kills it, and GameActivity.onDestroy reads
		// it to kill this process.
		GlobalVariables.applicationPid = android.os.Process.myPid();
		Log.w(this.toString(), "Application PID: " + GlobalVariables.applicationPid);

        try {
			GlobalVariables.packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (Exception ex) {
			Log.w(this.toString(), ex.getMessage());
	        ex.printStackTrace();
		}

		try {
			GlobalVariables.activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		} catch (Exception ex) {
			Log.w(this.toString(), ex.getMessage());
	        ex.printStackTrace();
		}

		try {
			// GET_META_DATA is needed so that metaData on the result is filled in.
			GlobalVariables.applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
	 	} catch (Exception ex) {
	 		ex.printStackTrace();
		}

		GlobalVariables.metaData = GlobalVariables.applicationInfo.metaData;

		GlobalVariables.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		GlobalVariables.resources = getResources();

		// The guard keeps the library from loading more than once in a process. If loading fails,
		// the error is logged and soLoaded stays false.
		if (!GlobalVariables.soLoaded) {
			try {
				Log.w("System.loadLibrary", "begins.");
				System.loadLibrary("Game");
				GlobalVariables.soLoaded = true;
				Log.w("System.loadLibrary", "ends.");
			} catch (Throwable ex) {
				Log.w(this.toString(), ex.getMessage());
			    ex.printStackTrace();
			}
		}

		// An exception at any step in this block leaves the later fields in it unset.
		try {
			GlobalVariables.debuggable = (0 != (GlobalVariables.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			GlobalVariables.packageName = GlobalVariables.application.getPackageName();
			GlobalVariables.versionName = GlobalVariables.packageInfo.versionName;
			GlobalVariables.versionCode = GlobalVariables.packageInfo.versionCode + "";
			
			// The launch time in milliseconds serves as the device id
			GlobalVariables.talkingDataDeviceId = System.currentTimeMillis() + "";

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		MemoryHelper.init();
		
		eventHandler.onCreate();
	}

    @Override
	public void onLowMemory() {
		super.onLowMemory();
		MemoryHelper.onLowMemory();
	}
}
