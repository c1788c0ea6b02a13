/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine's Java side), which cannot be had here.
 * onCreate sets the view that onCreateView() makes as the content. There is no GL thread here, so
 * runOnGLThread runs the runnable on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
