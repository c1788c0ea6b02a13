/*
 * Starts a new BgProcessHelperThread with both callbacks, so the caller never blocks on the
 * process scan.
 */
package com.renmetra.shared;

public class BgProcessHelper {

	public static void run(final Runnable runningTrainerNotFound, final Runnable runningTrainerFound) {
		new BgProcessHelperThread(runningTrainerNotFound, runningTrainerFound).start();
	}
}
