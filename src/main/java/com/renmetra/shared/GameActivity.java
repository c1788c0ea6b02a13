package com.renmetra.shared;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.renmetra.targeted.GameActivityEventHandler;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.GameControllerActivity;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

/**
 * Hosts the Cocos2d-x game view and forwards each lifecycle, activity-result and key event to
 * GameActivityEventHandler. Constructing it records it as the singleton and as
 * GlobalVariables.currentGameActivity, and onDestroy clears both before killing the process.
 * onCreate starts the JNI bridge thread. Every onStart after the first runs the background-process
 * scan, and a trainer found there brings up a modal dialog whose button finishes the activity.
 */
public class GameActivity extends GameControllerActivity {

	private static GameActivity s_instance = null;

	private boolean					bActivityStarted			= false;

	public Cocos2dxGLSurfaceView	glSurfaceView				= null;
	public boolean                  bIsAboutToExit              = false;
	
	private GameActivityEventHandler eventHandler = new GameActivityEventHandler(this);

	/**
	 * The dialog sets only one button, and that button is the positive one, so pressing it always
	 * finishes the activity.
	 */
	private DialogInterface.OnClickListener	onClickListenerForceExit	= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE :
					Log.w(this.toString(), "GameActivity.this.finish()");
					GameActivity.this.finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Returns null before construction and after this instance is destroyed.
	 */
	public static GameActivity getInstance() {
		return s_instance;
	}

	/**
	 * The most recently constructed instance replaces any earlier one in both places.
	 */
	public GameActivity() {
	    s_instance = this;
		GlobalVariables.currentGameActivity = this;
	}

	/**
	 * Invoked on the scan thread, so the dialog is built and shown on the UI thread.
	 */
	private Runnable m_runningTrainerFound = new Runnable(){
		@Override
		public void run() {
			Log.w(this.toString(), "m_runningTrainerFound");
			GameActivity.this.runOnUiThread(new Runnable() {
				@Override
                public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this).create();
					alertDialog.setMessage(ResourceManager.getString("plug_in_restart"));
					alertDialog.setButton(ResourceManager.getString("comfirm"), onClickListenerForceExit);
	                // Neither back nor an outside tap dismisses it, so the button is the only way
	                // out.
	                alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
                }
			});
		}
	};

	@Override 
	public void onStart() {
		Log.w(this.toString(), "onStart");
		super.onStart();
		// The first start only sets the flag. Later starts, such as returning from the background,
		// run the scan with no not-found callback.
		if (bActivityStarted) {
			BgProcessHelper.run(null, m_runningTrainerFound);
		} else {
			bActivityStarted = true;
		}
		eventHandler.onStart();
	}

    @Override
    public void onStop() {
		Log.w(this.toString(), "onStop");
        super.onStop();
        eventHandler.onStop(bIsAboutToExit);
    }
	
    @Override
    public void onPause() {
		Log.w(this.toString(), "onPause");    	
        super.onPause();
        eventHandler.onPause(bIsAboutToExit);
    }
    
    @Override
    public void onResume() {
        Log.w(this.toString(), "onResume");
        super.onResume();
        eventHandler.onResume();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(this.toString(), "onCreate");

        super.onCreate(savedInstanceState);
        PSNative.init(this);
        PSNetwork.init(this);
        new JniBridgeThread().start();
        connectController(3);

        eventHandler.onCreate();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.w("GameActivity", "onCreateView");
    	glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Requests an RGB565 color buffer with no alpha, a 16-bit depth buffer and an 8-bit
    	// stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	GlobalVariables.glSurfaceView = glSurfaceView;
        return glSurfaceView;
    }

    @Override
    public void onDestroy() {
		Log.w(this.toString(), "onDestroy");
        super.onDestroy();
        
        // Cleared only if they still point here, so a newer instance's registration survives.
        if (s_instance == this) {
    		s_instance = null;
    	}

    	if (GlobalVariables.currentGameActivity == this) {
    		GlobalVariables.currentGameActivity = null;
    	}
    	
    	eventHandler.onDestroy();
    	// Kills this process and the recorded application pid. System.exit in finally runs even
    	// when killProcess throws.
    	try {
    		int myPid = android.os.Process.myPid();
    		android.os.Process.killProcess(myPid);
    		android.os.Process.killProcess(GlobalVariables.applicationPid);
        } catch (Exception e) {
        } finally {
    		
        	System.exit(0);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (GlobalVariables.debuggable) {
    		Log.e(this.toString(), "onActivityResult: " + requestCode + " 〓 " + resultCode + " 〓 " + data);
    	} else {
    		Log.w(this.toString(), "onActivityResult");
    	}
		super.onActivityResult(requestCode, resultCode, data);
		eventHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // When the handler consumes the event, default dispatch is skipped.
        if (eventHandler.onKeyEvent(event)) {  		
        	return true;
        }
		return super.dispatchKeyEvent(event);
	}
}
