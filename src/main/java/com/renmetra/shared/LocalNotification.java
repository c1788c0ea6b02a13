/*
 * Schedules, cancels and shows local notifications identified by an integer lnid. Scheduling sets
 * an RTC_WAKEUP alarm whose broadcast comes back to this receiver with the lnid as an extra. It
 * also stores the text under "LocalNotificationText_" plus the lnid. When the alarm fires,
 * onReceive reads that text and posts a notification only if the text is non-empty, so removing
 * the text also stops a broadcast already on its way. Each public method catches its exceptions
 * and prints them instead of throwing.
 */
package com.renmetra.shared;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalNotification extends BroadcastReceiver {
	
	public LocalNotification() {
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		// -1 when the extra is missing, which looks up the key "LocalNotificationText_-1".
    		int lnid = intent.getIntExtra("lnid", -1);
    		
    		Log.w("LocalNotification", String.format("onReceive - lnid: %d", lnid));
    		
    		// The text is read from the default shared preferences, while the schedulers write
    		// through GlobalVariables.preferences. Both use the same key format.
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		
    		String text = preferences.getString("LocalNotificationText_" + lnid, "");
    		if (text.length() > 0) {
	    		String title = ResourceManager.getString("app_name");
	    		
	    		// Tapping the notification opens MediaPlayerActivity.
	    		PendingIntent contentIntent = PendingIntent.getActivity(context,
	                0,
	                new Intent(context, MediaPlayerActivity.class),
	                0);
	    		
	    		Notification notification = new Notification.Builder(context)
	    		.setSmallIcon(ResourceManager.getDrawableId("icon"))
	    		.setTicker(title + ": " + text)
	    		.setContentTitle(title)
	    		.setContentText(text)
	    		.setContentIntent(contentIntent)
	    		.setNumber(1)
	    		.getNotification();
	    		
	    		// Auto-cancel removes the notification when tapped; DEFAULT_ALL adds the default
	    		// sound, vibration and lights.
	    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    		notification.defaults |= Notification.DEFAULT_ALL;
	    		
	    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    		// Using lnid as the id means a newer notification with the same lnid replaces the
	    		// one shown.
	    		notificationManager.notify(lnid, notification);
    		}
    		
		}
		catch(Exception Ex) {
			Ex.printStackTrace();
		} 
    }
	
	public static void scheduleOneShot(int lnid, long triggerAtMillis, String text) {
		try {
			// The formatted date is used only in the log line.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getDefault());
			
			Log.w("LocalNotification", String.format("scheduleOneShot - lnid: %d, %s, %s", lnid, sdf.format(new Date(triggerAtMillis)), text));
			
	    	Intent intent = new Intent(GlobalVariables.application, LocalNotification.class);
	    	intent.putExtra("lnid", lnid);
	    	// lnid as the request code gives each lnid its own PendingIntent. FLAG_CANCEL_CURRENT
	    	// cancels an existing one for the same lnid, so rescheduling lnid 7 replaces its old
	    	// alarm.
	    	PendingIntent sender = PendingIntent.getBroadcast(GlobalVariables.application, lnid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    	AlarmManager am = (AlarmManager) GlobalVariables.application.getSystemService(Context.ALARM_SERVICE);
	    	// Fires once at the absolute wall-clock time and wakes the device.
	    	am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
	        
	        SharedPreferences.Editor editor = GlobalVariables.preferences.edit();
	        editor.putString("LocalNotificationText_" + lnid, text);
	        // commit writes synchronously, so the text is saved by the time the method returns.
	        editor.commit();
		}
		catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	public static void scheduleAlwaysRepeated(int lnid, long triggerAtMillis, long intervalMillis, String text) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getDefault());
			
			Log.w("LocalNotification", String.format("scheduleAlwaysRepeated - lnid: %d, %s, %s", lnid, sdf.format(new Date(triggerAtMillis)), text));
			
			Intent intent = new Intent(GlobalVariables.application, LocalNotification.class);
	    	intent.putExtra("lnid", lnid);
	    	PendingIntent sender = PendingIntent.getBroadcast(GlobalVariables.application, lnid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    	AlarmManager am = (AlarmManager) GlobalVariables.application.getSystemService(Context.ALARM_SERVICE);
	        // Fires first at triggerAtMillis and then every intervalMillis until unscheduled. The
	        // stored text is shown each time.
	        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, sender);
	        
	        SharedPreferences.Editor editor = GlobalVariables.preferences.edit();
	        editor.putString("LocalNotificationText_" + lnid, text);
	        editor.commit();
		}
		catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	public static void unschedule(int lnid) {
		try {
	        Intent intent = new Intent(GlobalVariables.application, LocalNotification.class);
	        intent.putExtra("lnid", lnid);
	        // Builds a PendingIntent matching the scheduled one (same request code and target), so
	        // cancel finds that alarm.
	        PendingIntent sender = PendingIntent.getBroadcast(GlobalVariables.application, lnid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        AlarmManager am = (AlarmManager) GlobalVariables.application.getSystemService(Context.ALARM_SERVICE);
	        am.cancel(sender);
	        
	        // A separate try prints a preference failure apart from an alarm failure.
	        try {
	            SharedPreferences.Editor editor = GlobalVariables.preferences.edit();
	            editor.remove("LocalNotificationText_" + lnid);
	            editor.commit();
			}
			catch(Exception Ex) {
				Ex.printStackTrace();
			}
		}
		catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
    
}
