/*
 * Sets up the analytics and login SDKs at application start. onCreate builds Flurry, initializes
 * TalkingData and stores its device id in GlobalVariables, connects Tapjoy, and initializes the
 * Facebook SDK. Each service gets extra logging only in debuggable builds. The class also serves
 * as Flurry's listener and logs when a Flurry session starts.
 */
package com.renmetra.targeted;

import android.util.Log;

import com.renmetra.shared.GameApplication;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.OsBuildInfo;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Hashtable;

public class GameApplicationEventHandler implements FlurryAgentListener
{
	private GameApplication gameApplication = null;
	
	public GameApplicationEventHandler(GameApplication context)
	{
		gameApplication = context;
	}
	
	public void onCreate()
	{
		// Called ahead of SDK setup, with the returned map discarded.
		OsBuildInfo.getMap();
		
		// Flurry
		int nLogLevel = Log.ASSERT;
		// Flurry logging stays at ASSERT, the least verbose level, in release builds and drops to
		// VERBOSE in debuggable ones.
		if (GlobalVariables.debuggable)
		{
			nLogLevel  = Log.VERBOSE;
		}
		
		// A session continues if the app comes back within 5 seconds; crash capture is off, and
		// this handler receives session callbacks through onSessionStarted.
		new FlurryAgent.Builder()
			.withListener(this)
			.withLogEnabled(GlobalVariables.debuggable)
			.withLogLevel(nLogLevel)
			.withContinueSessionMillis(5 * 1000)
			.withCaptureUncaughtExceptions(false)
			.withPulseEnabled(true)
			.build(gameApplication, TargetConfig.FLURRY_API_KEY);
		
		FlurryAgent.setReportLocation(true);
		
		// TD
		if (GlobalVariables.debuggable)
		{
			// The third argument differs between debug and release builds, so the two report under
			// separate channels.
			TalkingDataGA.init(gameApplication, "YOUR_TALKINGDATA_APP_ID", "GooglePlay_DEBUG");
		}
		else
		{
			TalkingDataGA.init(gameApplication, "YOUR_TALKINGDATA_APP_ID", "GooglePlay_RELEASE");
		}
		// Read after init and kept in GlobalVariables for other code.
		GlobalVariables.talkingDataDeviceId = TalkingDataGA.getDeviceId(gameApplication);
		
		// TJ
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// Extra Tapjoy logging is requested only in debuggable builds; release builds connect with
		// an empty flag table.
		if (GlobalVariables.debuggable)
		{
			Tapjoy.setDebugEnabled(true);
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		}
		Tapjoy.connect(gameApplication, TargetConfig.TAPJOY_SDK_KEY, connectFlags, new TJConnectListener()
		{
			@Override
			public void onConnectSuccess()
			{
				// toString here belongs to the anonymous listener, so these log tags come from
				// that object's string form.
				Log.w(toString(), "onConnectSuccess");
			}
			
			@Override
			public void onConnectFailure()
			{
				Log.e(toString(), "onConnectFailure");
			}
		});
		
		// Facebook
		if (GlobalVariables.debuggable)
		{
			// Debug mode and the listed logging behaviors are switched on before sdkInitialize,
			// and only in debuggable builds.
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
		}
		FacebookSdk.sdkInitialize(gameApplication);
		// Runs after sdkInitialize so that app event logging starts with the SDK already set up.
		AppEventsLogger.activateApp(gameApplication);
	}

	@Override
	public void onSessionStarted()
	{
		Log.w(toString(), "Flurry session started.");
	}
}
