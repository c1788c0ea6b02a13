/*
 * Shows a full-screen launch page and, one second after creation, calls BgProcessHelper.run with
 * two callbacks. Each callback posts its work with runOnUiThread, so it may be called from any
 * thread. One checks device and process state in a fixed order. It then either starts GameActivity
 * or shows a dialog with the message for the first failed check. The other always shows a restart
 * dialog. Neither dialog can be cancelled, and its only button finishes the activity.
 */
package com.renmetra.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renmetra.doomsday.googleplay.R;

public class LaunchActivity extends Activity {
    
	/**
	 * Set by each new instance. onDestroy clears it only if it still points at itself, so a newer
	 * instance keeps its reference.
	 */
	private static LaunchActivity s_instance = null;
	/**
	 * Holds the delayed check posted in onCreate; onDestroy removes it.
	 */
	private Handler m_handler = new Handler();
    
	public LaunchActivity() {
    	s_instance = this;
    }
    
    private Runnable m_runningTrainerNotFound = new Runnable() {
		public void run() {
			Log.w(toString(), "m_runningTrainerNotFound");
	        
			LaunchActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					boolean bAllowedToRun = false;
					
					// The checks stop at the first hit, so a monkey run reports "isUserAMonkey"
					// even if memory is also low. The native library must be loaded, and a
					// non-null glSurfaceView also blocks the launch.
					String dialogMessage = "";
					if (ActivityManager.isUserAMonkey()) {
						dialogMessage = ResourceManager.getString("isUserAMonkey");
					}
			    	else if (OsBuildInfo.isAnEmulator()) {
			    		dialogMessage = ResourceManager.getString("isAnEmulator");
			    	}
			    	else if (MemoryHelper.isLowMemoryDevice()) {
			    		dialogMessage = ResourceManager.getString("isLowMemoryDevice");
			    	}
			    	else if (MemoryHelper.isOutOfMemory()) {
			    		dialogMessage = ResourceManager.getString("isOutOfMemory");
			    	}
			    	else if (!GlobalVariables.soLoaded) {
			    		dialogMessage = ResourceManager.getString("soLoaded");
			    	}
			    	else if (GlobalVariables.glSurfaceView != null) {
			    		dialogMessage = ResourceManager.getString("glSurfaceView");
			    	}
			    	else {
			    		bAllowedToRun = true;
			    	}
					
					// Finishing right after startActivity takes the launch page off the back
					// stack.
					if (bAllowedToRun) {
						LaunchActivity.this.startActivity(new Intent(LaunchActivity.this, GameActivity.class));
		    			LaunchActivity.this.finish();
					}
					else {
						AlertDialog alertDialog = new AlertDialog.Builder(LaunchActivity.this).create();
			    		alertDialog.setMessage(dialogMessage);
			    		// This setButton form attaches the listener to the positive button, which
			    		// is the case onClickListener acts on.
			    		alertDialog.setButton(ResourceManager.getString("comfirm"), onClickListener);
			    		alertDialog.setCancelable(false);
			    		alertDialog.setCanceledOnTouchOutside(false);
			    		alertDialog.show();
					}
				}
			});
		}
	};
	
	/**
	 * Shows the "plug_in_restart" message without running any of the environment checks.
	 */
	private Runnable m_runningTrainerFound = new Runnable() {
		public void run() {
			Log.w(toString(), "m_runningTrainerFound");
	        
			LaunchActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(LaunchActivity.this).create();
		    		alertDialog.setMessage(ResourceManager.getString("plug_in_restart"));
		    		alertDialog.setButton(ResourceManager.getString("comfirm"), onClickListener);
		    		alertDialog.setCancelable(false);
		    		alertDialog.setCanceledOnTouchOutside(false);
		    		alertDialog.show();
				}
			});
		}
	};
	
	/**
	 * Shared by both dialogs; only the positive button ends the activity.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
		        	finish();
		            break;
		          
		        default:
		            break;
	        
			}
		}
	};
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.w(toString(), "onCreate");
        
    	super.onCreate(savedInstanceState);
        
        // hide title
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// hide status bar
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        // The window feature and fullscreen flag are set before the content view because Android
        // rejects requestWindowFeature once content is added.
        setContentView(R.layout.launchpage);
        // The background check starts one second after creation.
        m_handler.postDelayed(new Runnable() {
        	public void run() {
        		BgProcessHelper.run(m_runningTrainerNotFound, m_runningTrainerFound);
        	}
    	}, 1000);
    }

	@Override
	public void onDestroy() {
		Log.w(toString(), "onDestroy");
		super.onDestroy();
		// A check that has not started yet does not run once the page is gone.
		m_handler.removeCallbacksAndMessages(null);
		
		if (s_instance == this) {
			s_instance = null;
		}
	}
	
    
}
