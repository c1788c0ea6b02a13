/*
 * Stand-in for cocos2d-x's GameControllerActivity (game controller support), which cannot be had
 * here. No controller is attached to this device, so connectController only logs the request.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class GameControllerActivity extends Cocos2dxActivity {

	public void connectController(int driverType) {
		Log.i("Cocos2dx", "connectController: " + driverType + " (no controller here)");
	}
}
