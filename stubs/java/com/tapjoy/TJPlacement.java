/*
 * Stand-in for the Tapjoy SDK's TJPlacement (one ad placement), which cannot be had here. Calls
 * are logged under the tag "Tapjoy". requestContent makes the content ready (onRequestSuccess,
 * onContentReady); showContent shows ready content once (onContentShow, onContentDismiss), after
 * which it has to be requested again.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean contentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		Log.i(Tapjoy.TAG, "new TJPlacement: " + name);
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void requestContent() {
		Log.i(Tapjoy.TAG, name + " requestContent");
		contentReady = true;
		listener.onRequestSuccess(this);
		listener.onContentReady(this);
	}

	public void showContent() {
		Log.i(Tapjoy.TAG, name + " showContent, ready: " + contentReady);
		if (contentReady) {
			contentReady = false;
			listener.onContentShow(this);
			listener.onContentDismiss(this);
		}
	}
}
