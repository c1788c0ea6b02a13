package com.renmetra.shared;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public final class FacebookPageBridge {
	private static final String TAG					= "FacebookPageBridge";
	private static final String OPR_SHOW_FB_PAGE	= "show_facebook_page";

	public static boolean parse(JniBridgeParameter messageParameter) {
		boolean bParseNeeded = true;

		String opr = messageParameter.getStringForKey("opr", "");

		if (opr.equals(OPR_SHOW_FB_PAGE)) {
			
			String url = messageParameter.getStringForKey("url");

			// A missing or empty url, or no current activity, makes the message count as handled
			// without opening anything.
			if (url == null || url.equals("")) {
			} else if (GlobalVariables.currentGameActivity != null) {
				GlobalVariables.currentGameActivity.startActivity(newFacebookIntent(GlobalVariables.application.getPackageManager(), url));
			}
		} else {
			bParseNeeded = false;
		}

		return bParseNeeded;
	}

	public static Intent newFacebookIntent(PackageManager pm, String url) {
		Uri uri = Uri.parse(url);
		
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
			
			if (applicationInfo.enabled) {
				// The original url is appended as is, without encoding.
				uri = Uri.parse("fb://facewebmodal/f?href=" + url);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return new Intent(Intent.ACTION_VIEW, uri);
	}
}
