/*
 * Handles the "ready_for_exit" bridge message by flagging the current GameActivity as exiting and
 * finishing it. It returns false for any other operation.
 */
package com.renmetra.shared;

public final class FinishGameActivityMessageParser {
	private static final String OPR_FINISH_GAME_ACTIVITY = "ready_for_exit";

	public static boolean parse(JniBridgeParameter messageParameter) {
		boolean bParseNeeded = true;

		String opr = messageParameter.getStringForKey("opr", "");
		GameActivity gameActivity = GameActivity.getInstance();
		
		if (opr.equals(OPR_FINISH_GAME_ACTIVITY)) {
			if (gameActivity != null) {
				// Set before finish() so that the later onPause and onStop pass true to the event
				// handler.
				gameActivity.bIsAboutToExit = true;
				gameActivity.finish();
			}
		} else {
			bParseNeeded = false;
		}

		return bParseNeeded;
	}
}
