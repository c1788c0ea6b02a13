/*
 * Turns a bridge message into a notification call chosen by its "opr" field. It returns true for
 * the three known operations, even when invalid fields mean nothing is scheduled. It returns false
 * for any other value, including a missing opr.
 */
package com.renmetra.shared;

public final class LocalNotificationSetter {
	
	private static final String OPR_SCHEDULE_ONE_SHOT = "set_local_notification_once";
	private static final String OPR_SCHEDULE_ALWAYS_REPEATED = "set_local_notification_repeat";
	private static final String OPR_UNSCHEDULE_ALL = "remove_local_notification";
	
	public static boolean parse(JniBridgeParameter messageParameter) {
		boolean bProcessed = true;
		
		String opr = messageParameter.getStringForKey("opr", "");
		
		// Cancels only the given lnid, or lnid 0 when the field is absent.
		if (opr.equals(OPR_UNSCHEDULE_ALL)) {
			int lnid = messageParameter.getIntForKey("lnid", 0);
			LocalNotification.unschedule(lnid);
		}
		else if (opr.equals(OPR_SCHEDULE_ONE_SHOT)) {
			int lnid = messageParameter.getIntForKey("lnid", 0);
			long countdown = messageParameter.getLongForKey("countdown", 0);
			String text = messageParameter.getStringForKey("text", "");
			
			// lnid 0, an empty text or a non-positive countdown skips scheduling. For example,
			// countdown 60 sets the alarm 60000 ms from now.
			if (lnid != 0 && countdown > 0 && text.length() > 0) {
				// countdown is in seconds from now; the alarm needs an absolute wall-clock time
				LocalNotification.scheduleOneShot(lnid, System.currentTimeMillis() + countdown * 1000, text);
			}
		}
		else if (opr.equals(OPR_SCHEDULE_ALWAYS_REPEATED)) {
			int lnid = messageParameter.getIntForKey("lnid", 0);
			long countdown = messageParameter.getLongForKey("countdown", 0);
			long interval = messageParameter.getLongForKey("interval", 0);
			String text = messageParameter.getStringForKey("text", "");
			
			// Same conditions as the one-shot, plus a positive interval; both are in seconds.
			if (lnid != 0 && countdown > 0 && interval > 0 && text.length() > 0) {
				// For example, countdown 60 and interval 3600 give a first alarm in 60000 ms, then
				// one every 3600000 ms.
				LocalNotification.scheduleAlwaysRepeated(lnid, System.currentTimeMillis() + countdown * 1000, interval * 1000, text);
			}
		}
		else {
			bProcessed = false;
		}
		
		return bProcessed;
	}
}
