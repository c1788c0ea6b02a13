/*
 * Drives Facebook login for the game and reports the outcome to native code. doInit must run
 * before any login: it creates the CallbackManager, starts token and profile trackers, and
 * registers the login callback. parse starts a login when "opr" asks for it, and
 * handleActivityResult feeds the activity result into the CallbackManager so the callback fires.
 * On success a Graph "me" request fetches id, name and email. Success, cancellation and each error
 * that is not retried are posted as an "on_facebook_login_finished" message carrying isSuccess.
 * doDestroy stops the trackers.
 */
package com.renmetra.targeted;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renmetra.shared.EasyToast;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public final class Facebook
{
	private static final String TAG = "Facebook";
	
	/**
	 * Read permissions requested on every login, including the retry in onError; "email" is what
	 * lets the email field sent to native code be filled.
	 */
	private static final String[] permissions = new String[] { "public_profile", "email" };
	
	/**
	 * Created in doInit; while it is null, login requests and activity results are dropped with a
	 * warning.
	 */
	private static CallbackManager callbackManager = null;
	private static AccessTokenTracker accessTokenTracker = null;
	private static ProfileTracker profileTracker = null;
	
	private static final String OPR_FACEBOOK_LOGIN = "facebook_login";
	
	/**
	 * Handles only "facebook_login" and returns false for any other opr. It returns true for that
	 * opr even when login was not started because doInit has not run.
	 */
	public static boolean parse(JniBridgeParameter messageParameter)
	{
		boolean bHandled = true;
		String opr = messageParameter.getStringForKey("opr");
		
		Log.w(TAG, "messageParameter.getStringForKey" + opr);
		
		if (opr.equals(OPR_FACEBOOK_LOGIN))
		{
			if (callbackManager == null)
			{
				Log.w(TAG, "callbackManager is null");
			}
			else
			{
				// The login result comes back through the activity's onActivityResult, which must
				// reach handleActivityResult for the registered callback to fire.
				LoginManager.getInstance().logInWithReadPermissions(GlobalVariables.currentGameActivity, Arrays.asList(permissions));
			}
		}
		else
		{
			bHandled = false;
		}
		
		return bHandled;
	}
	
	public static void doInit()
	{
		Log.w(TAG, "doInit");
		Log.e(TAG, "FacebookSdk.getCallbackRequestCodeOffset(): " + FacebookSdk.getCallbackRequestCodeOffset());
		
		// Init
		callbackManager = CallbackManager.Factory.create();
		
		// Tracker
		accessTokenTracker = new AccessTokenTracker()
		{
		    @Override
		    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
		    {
		        // Makes the changed token the SDK's current one; token values are logged only in
		        // debuggable builds.
		        AccessToken.setCurrentAccessToken(currentAccessToken);
		        if (GlobalVariables.debuggable)
		        {
		        	Log.e(TAG, "oldAccessToken: " + oldAccessToken);
		        	Log.e(TAG, "currentAccessToken: " + currentAccessToken);
		        }
		    }
		};
		
		profileTracker = new ProfileTracker()
		{
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
		    {
		        // Keeps the SDK's current profile in step with the change, logging both profiles
		        // only in debuggable builds.
		        Profile.setCurrentProfile(currentProfile);
		        if (GlobalVariables.debuggable)
		        {
		        	Log.e(TAG, "oldProfile: " + oldProfile);
		        	Log.e(TAG, "currentProfile: " + currentProfile);
		        }
		    }
		};
		
		// Login
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		// The callback is tied to callbackManager, so it only fires for results passed in through
		// handleActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
		    @Override
		    public void onSuccess(LoginResult loginResult)
		    {
		        Log.d(TAG, "onSuccess");
		        
		        // The login result carries only a token, so a Graph "me" request fetches the
		        // user's id, name and email before native code hears of the success.
		        GraphRequest request = GraphRequest.newMeRequest
		        (
		        	loginResult.getAccessToken(),
		        	new GraphRequest.GraphJSONObjectCallback()
		        	{
		        		@Override
		        		public void onCompleted(JSONObject object, GraphResponse response)
		        		{
		                    JniBridgeParameter messageParameter = new JniBridgeParameter();
		                    
		                    messageParameter.setValueForKey("opr", "on_facebook_login_finished");
		                    
		                    messageParameter.setValueForKey("isSuccess", true);
		                    // optString yields an empty string for an absent field, so an unshared
		                    // email reaches native code as "".
		                    messageParameter.setValueForKey("userId", object.optString("id"));
		                    messageParameter.setValueForKey("name", object.optString("name"));
		                    messageParameter.setValueForKey("email", object.optString("email"));
		                    
		                    JniBridge.postGlMessage(messageParameter);
		        		}
		        	}
		        );
		        
		        Bundle parameters = new Bundle();
		        // Limits the me request to the three fields read in onCompleted.
		        parameters.putString("fields", "id,name,email");
		        request.setParameters(parameters);
		        // Runs asynchronously; the success message is posted later from onCompleted, not
		        // from onSuccess itself.
		        request.executeAsync();
		    }
	
		    @Override
		    public void onCancel()
		    {
		        Log.e(TAG, "onCancel");
		        
		        JniBridgeParameter messageParameter = new JniBridgeParameter();
                
		        messageParameter.setValueForKey("opr", "on_facebook_login_finished");
                messageParameter.setValueForKey("isSuccess", false);
                messageParameter.setValueForKey("cancelledByUser", true);
                messageParameter.setValueForKey("message", "Facebook login cancelled by user.");
                JniBridge.postGlMessage(messageParameter);
		        
		        // Native code gets the result, and the user also sees a short notice.
		        EasyToast.show("Facebook login cancelled by user.");
		    }
	
		    @Override
		    public void onError(FacebookException exception)
		    {
		        Log.e(TAG, "onError");
		        // An authorization error while a token is still current is handled as a stale
		        // session: log out and start login again, sending no message to native code for
		        // the failed attempt.
		        if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null)
		        {
		            LoginManager.getInstance().logOut();
		            LoginManager.getInstance().logInWithReadPermissions(GlobalVariables.currentGameActivity, Arrays.asList(permissions));
		        }
		        else
		        {
		        	JniBridgeParameter messageParameter = new JniBridgeParameter();
		        	
                    messageParameter.setValueForKey("opr", "on_facebook_login_finished");
                    messageParameter.setValueForKey("isSuccess", false);
                    messageParameter.setValueForKey("cancelledByUser", false);
                    // The exception's localized text goes both to native code and to the toast.
                    messageParameter.setValueForKey("message", exception.getLocalizedMessage());
                    JniBridge.postGlMessage(messageParameter);
		        	
		        	EasyToast.show(exception.getLocalizedMessage());
		        }
		    }
		});
	}
	
	/**
	 * Must follow doInit, since both trackers are created there.
	 */
	public static void doDestroy()
	{
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	}
	
	/**
	 * Returns true only when the CallbackManager claimed the result, so the caller can try other
	 * handlers otherwise.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean bHandled = false; 
		
		if (callbackManager == null)
		{
			Log.w(TAG, "callbackManager is null");
		}
		else
		{
			Log.w(TAG, "callbackManager.onActivityResult");
			bHandled = callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		return bHandled;
	}
	
}
