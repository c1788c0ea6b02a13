/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the engine's GL view), which cannot be had here.
 * It is a plain GLSurfaceView with no renderer; it logs the EGL config it is asked for.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
		Log.i("Cocos2dx", "setEGLConfigChooser: " + redSize + "," + greenSize + "," + blueSize + "," + alphaSize + "," + depthSize + "," + stencilSize);
		super.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
	}
}
