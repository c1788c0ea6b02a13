package com.renmetra.targeted;

import com.renmetra.shared.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** The answers that reached the game: the native game stand-in logs each under the tag "Game". */
final class GameAnswers {

	static List<JSONObject> all(String opr) throws JSONException {
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
			JSONObject answer = new JSONObject(item.msg);
			if (answer.getString("opr").equals(opr)) {
				answers.add(answer);
			}
		}
		return answers;
	}

	/** Runs the main looper until the game has received the n-th answer of that kind. */
	static JSONObject await(String opr, int n) throws Exception {
		TestSupport.waitUntil(() -> all(opr).size() >= n);
		return all(opr).get(n - 1);
	}
}
