/*
 * Routes analytics commands arriving from native code as a JniBridgeParameter to three tracking
 * services: Flurry, Tapjoy and TalkingData. parse reads the "opr" string and dispatches to one
 * user setter or to trackEvent. The setters update per-service user properties, and trackEvent
 * sends one event to all three services with zero, one or two string parameters. TalkingData
 * accounts are cached per user id, and setUserId must run first for the name, level and gender
 * setters to reach TalkingData, since they only touch the current account once one has been
 * chosen.
 */
package com.renmetra.targeted;

import android.util.Log;

import com.renmetra.shared.JniBridgeParameter;
import com.flurry.android.FlurryAgent;
import com.tapjoy.Tapjoy;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;

public final class Analytics
{
	private static final String TAG = "Analytics";
	
	/**
	 * Holds one TalkingData account per user id, so switching back to an earlier id reuses its
	 * account object instead of creating another; entries are never removed.
	 */
	private static HashMap<String, TDGAAccount> tdAccounts = new HashMap<String, TDGAAccount>();
	/**
	 * Account that setUserName, setUserLevel and setUserGender write to; it stays null until
	 * setUserId has run, and until then those setters skip TalkingData.
	 */
	private static TDGAAccount currentTdAccount = null;
	
	// Game OPR
	private static final String OPR_ANALYTICS_SET_USER_ID = "analytics_set_user_id";
	private static final String OPR_ANALYTICS_SET_USER_NAME = "analytics_set_user_name";
	private static final String OPR_ANALYTICS_SET_USER_LEVEL = "analytics_set_user_level";
	private static final String OPR_ANALYTICS_SET_USER_GENDER = "analytics_set_user_gender";
	private static final String OPR_ANALYTICS_TRACK_EVENT = "analytics_track_event";
	
	/**
	 * Returns true when "opr" names one of the five operations here and false otherwise, so the
	 * caller can offer the message to another handler. A missing "opr" defaults to the empty
	 * string, which matches nothing and yields false.
	 */
	public static boolean parse(JniBridgeParameter messageParameter)
	{
		boolean bHandled = true;
		
		String opr = messageParameter.getStringForKey("opr", "");
		if (opr.equals(OPR_ANALYTICS_SET_USER_ID))
		{
			setUserId(messageParameter.getStringForKey("userId"));
		}
		else if (opr.equals(OPR_ANALYTICS_SET_USER_NAME))
		{
			setUserName(messageParameter.getStringForKey("userName"));
		}
		else if (opr.equals(OPR_ANALYTICS_SET_USER_LEVEL))
		{
			setUserLevel(messageParameter.getIntForKey("userLevel"));
		}
		else if (opr.equals(OPR_ANALYTICS_SET_USER_GENDER))
		{
			// True is passed on as male and false as female.
			setUserGender(messageParameter.getBooleanForKey("userGender"));
		}
		else if (opr.equals(OPR_ANALYTICS_TRACK_EVENT))
		{
			trackEvent(messageParameter.getStringForKey("event"), 
					   messageParameter.getStringForKey("parameter1"), 
					   messageParameter.getStringForKey("parameter2"));
		}
		else
		{
			bHandled = false;
		}
		
		return bHandled;
	}
	
	/////////////////////////////////////////////////
	
	private static void setUserId(String userId)
	{
		Log.d(TAG, "setUserId: " + userId);
		
		FlurryAgent.setUserId(userId);
		
		Tapjoy.setUserID(userId);

		// Only the first call for a given id creates a TalkingData account, marked as registered,
		// and caches it; later calls with the same id select the cached one.
		if (!tdAccounts.containsKey(userId))
		{
			TDGAAccount tdAccount = TDGAAccount.setAccount(userId);
			tdAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
			tdAccounts.put(userId, tdAccount);
		}
		currentTdAccount = tdAccounts.get(userId);
	}
	
	private static void setUserName(String userName)
	{
		Log.d(TAG, "setUserName: " + userName);
		
		if (currentTdAccount != null)
		{
			currentTdAccount.setAccountName(userName);
		}
	}
	
	private static void setUserLevel(int userLevel)
	{
		Log.d(TAG, "setUserLevel: " + userLevel);
		
		Tapjoy.setUserLevel(userLevel);
		if (currentTdAccount != null)
		{
			currentTdAccount.setLevel(userLevel);
		}
	}
	
	private static void setUserGender(boolean isMale)
	{
		Log.d(TAG, "setUserGender: " + isMale);
		
		if (isMale)
		{
			// Flurry is given 1 for male and 0 for female, while TalkingData gets its matching
			// enum only when an account is current.
			FlurryAgent.setGender((byte) 1);
			if (currentTdAccount != null)
			{
				currentTdAccount.setGender(TDGAAccount.Gender.MALE);
			}
		}
		else
		{
			FlurryAgent.setGender((byte) 0);
			if (currentTdAccount != null)
			{
				currentTdAccount.setGender(TDGAAccount.Gender.FEMALE);
			}
		}
	}
	
	/**
	 * Public so other code can log events directly. A parameter counts as absent when null or
	 * empty, and the presence pattern picks the helper: both absent uses the no-parameter form,
	 * only the first present uses the single form, and any case with parameter2 present uses the
	 * two-parameter form. For example ("buy", "", "gold") logs Parameter1 as the empty string and
	 * Parameter2 as "gold".
	 */
	public static void trackEvent(String event, String parameter1, String parameter2)
	{
		Log.d(TAG, "logEvent: " + event);
		
		// A null or empty event name reaches no service.
		if (event == null || event.equals(""))
		{
			return;
		}
		
		boolean bParameter1IsNullOrEmpty = false;
		if (parameter1 == null || parameter1.equals(""))
		{
			bParameter1IsNullOrEmpty = true;
		}
		
		boolean bParameter2IsNullOrEmpty = false;
		if (parameter2 == null || parameter2.equals(""))
		{
			bParameter2IsNullOrEmpty = true;
		}
		
		if (bParameter1IsNullOrEmpty && bParameter2IsNullOrEmpty)
		{
			trackEventWithNoParameter(event);
		}
		else if (!bParameter1IsNullOrEmpty && bParameter2IsNullOrEmpty)
		{
			trackEventWithSingleParameter(event, parameter1);
		}
		else
		{
			trackEventWithTwoParameters(event, parameter1, parameter2);
		}
	}
	
	private static void trackEventWithNoParameter(String event)
	{
		// FlurryAgent
		FlurryAgent.logEvent(event);
		
		// TapJoy
		Tapjoy.trackEvent(event);
		
		// TalkingData
		TalkingDataGA.onEvent(event);
	}
	
	private static void trackEventWithSingleParameter(String event, String parameter)
	{
		// Flurry and TalkingData take the value under the fixed key "Parameter1", while Tapjoy
		// receives it as its first value argument.
		HashMap<String, String> parameterMap = new HashMap<String, String>();
	    parameterMap.put("Parameter1", parameter);

	    // FlurryAgent
		FlurryAgent.logEvent(event, parameterMap);
		
		// TapJoy
	    Tapjoy.trackEvent(null, event, parameter, null);
	    
		// TalkingData
	    TalkingDataGA.onEvent(event, parameterMap);
	}
	
	private static void trackEventWithTwoParameters(String event, String parameter1, String parameter2)
	{
		// Both values go under the fixed keys "Parameter1" and "Parameter2" for Flurry and
		// TalkingData, and as the two value arguments for Tapjoy.
		HashMap<String, String> parameterMap = new HashMap<String, String>();
	    parameterMap.put("Parameter1", parameter1);
	    parameterMap.put("Parameter2", parameter2);

	    // FlurryAgent
		FlurryAgent.logEvent(event, parameterMap);

		// TapJoy
	    Tapjoy.trackEvent(null, event, parameter1, parameter2);
	    
		// TalkingData
	    TalkingDataGA.onEvent(event, parameterMap);
	}
}
