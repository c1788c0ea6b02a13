/*
 * Stand-in for the Tapjoy SDK's TJConnectListener, which cannot be had here.
 */
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
