/*
 * Stand-in for the Facebook SDK's GraphResponse (the answer of a Graph request), which cannot be
 * had here.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public String toString() {
		return "GraphResponse{" + jsonObject + "}";
	}
}
