/*
 * Forwards the game activity's lifecycle, result and key events to the analytics SDKs and to the
 * Facebook and billing helpers. Flurry and Tapjoy sessions follow start and stop, TalkingData
 * follows pause and resume, and Facebook is set up in onCreate and released in onDestroy. onCreate
 * also logs each OS build entry as its own analytics event. The back key opens a leave-or-continue
 * dialog whose leave button either asks native code to exit or finishes the activity.
 */
package com.renmetra.targeted;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.renmetra.shared.GameActivity;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.OsBuildInfo;
import com.renmetra.shared.ResourceManager;
import com.flurry.android.FlurryAgent;
import com.tapjoy.Tapjoy;
import com.tendcloud.tenddata.TalkingDataGA;

import io.rong.imlib.RongIMLib;

import java.util.HashMap;
import java.util.Set;

public class GameActivityEventHandler
{
	private GameActivity gameActivity = null;
	private String TAG = null;
	
	public GameActivityEventHandler(GameActivity context)
	{
		gameActivity = context;
		// Log lines from this handler are tagged with the activity's string form.
		TAG = gameActivity.toString();
	}
	
	public void onStart()
	{
		FlurryAgent.onStartSession(gameActivity);
		Tapjoy.onActivityStart(gameActivity);
	}
	
	public void onStop(boolean bIsAboutToExit)
	{
		FlurryAgent.onEndSession(gameActivity);
		Tapjoy.onActivityStop(gameActivity);
	}
	
	public void onPause(boolean bIsAboutToExit)
	{
		TalkingDataGA.onPause(gameActivity);
	}
	
	public void onResume()
	{
		TalkingDataGA.onResume(gameActivity);
	}
	
	public void onCreate()
	{
		Facebook.doInit();
		
		HashMap<String, Object> buildInfoMap = OsBuildInfo.getMap();
		Set<String> keys = buildInfoMap.keySet();
		for (String key : keys)
		{
			// Each build entry becomes an event named "ANDROID " plus its key, with the value's
			// string form as the single parameter; a key "X" is sent as the event "ANDROID X".
			Analytics.trackEvent("ANDROID " + key, buildInfoMap.get(key).toString(), null);
		}
        
        Log.w(TAG, "RongIMLib.hasInit: " + RongIMLib.hasInit);
        if (keys.size() > 1000)
        {
             RongIMLib.setDeviceId("");
        }
	}
	
	public void onDestroy()
	{
		Facebook.doDestroy();
	}
	
	public void onActivityResult(int requestCode, int result, Intent data)
	{
		// Facebook gets the first chance; billing is asked only when Facebook did not claim the
		// result, because || stops at the first true.
		boolean bHandled = Facebook.handleActivityResult(requestCode, result, data)
				|| GooglePlayBilling.handleActivityResult(requestCode, result, data);
		
		Log.w(TAG, "bHandleResult: " + bHandled);
		
		FlurryAgent.logPayment(result, data, new HashMap<String, String>());
	}
	
	/**
	 * Returns true when the event was consumed, which happens only for the first, non-repeated
	 * press of Back; repeats from holding the key are ignored, so one press opens one dialog.
	 */
	public boolean onKeyEvent(KeyEvent event)
	{
		boolean bDontNeedDoNext = false;
		switch (event.getAction())
        {
        case KeyEvent.ACTION_DOWN:
        	if (event.getRepeatCount() == 0)
        	{
        		Log.i(gameActivity.toString(), String.format("dispatchKeyEvent: %s", event.getKeyCode()));
	            switch (event.getKeyCode())
	            {
	            case KeyEvent.KEYCODE_BACK:
	            	AlertDialog alertDialog = new AlertDialog.Builder(gameActivity).create();
	            	
	            	alertDialog.setMessage(ResourceManager.getString("to_leave_game"));
	                alertDialog.setButton(ResourceManager.getString("leave"), onClickListener);
	                alertDialog.setButton2(ResourceManager.getString("go_on"), onClickListener);
	                // The dialog can be closed only through its two buttons, not by Back or a
	                // touch outside it.
	                alertDialog.setCancelable(false);
	                alertDialog.setCanceledOnTouchOutside(false);
	                alertDialog.show();
	                
	                bDontNeedDoNext = true;
	                
	            	break;
	            }
        	}
        	break;
        }
		
		return bDontNeedDoNext;
	}
	
	/**
	 * BUTTON1 is the "leave" button and BUTTON2 the "go on" button, matching setButton and
	 * setButton2 above.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
	        case AlertDialog.BUTTON1:
	        	
	        	// Once native code reports ready, exiting is left to it through a
	        	// "request_for_exit_notification" message; before that the activity is finished
	        	// directly.
	        	if (JniBridge.getAppIsReady())
	        	{
	        		JniBridgeParameter messageParameter = new JniBridgeParameter();
	        		messageParameter.setValueForKey("opr", "request_for_exit_notification");
	        		
	        		JniBridge.postGlMessage(messageParameter);
	        	}
	        	else
	        	{
	        		gameActivity.finish();
	        	}
	            break;
	        case AlertDialog.BUTTON2:
	            // "Go on" only closes the dialog.
	            break;
			}
		}
	};
}
