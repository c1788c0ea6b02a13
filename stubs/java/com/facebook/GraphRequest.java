/*
 * Stand-in for the Facebook SDK's GraphRequest, which cannot be had here. The me request answers,
 * on the main thread, the asked fields ("fields": id, name, email) of the account its token names.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the me request from the token's own id, name and email on the main thread without any
 * network call, unlike the Facebook SDK, which fetches these fields from the Graph API.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final String fields = parameters.getString("fields", "id,name");
		Log.i(FacebookSdk.TAG, "GraphRequest me: " + accessToken + ", fields " + fields);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					for (String field : fields.split(",")) {
						if (field.equals("id")) {
							object.put("id", accessToken.userId);
						} else if (field.equals("name")) {
							object.put("name", accessToken.name);
						} else if (field.equals("email")) {
							object.put("email", accessToken.email);
						}
					}
				} catch (JSONException e) {
					Log.e(FacebookSdk.TAG, e.getMessage());
				}
				callback.onCompleted(object, new GraphResponse(object));
			}
		});
	}
}
