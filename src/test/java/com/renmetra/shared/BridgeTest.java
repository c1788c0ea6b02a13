/*
 * Drives the bridge between the game and the UI through a real game screen: messages posted before
 * it is ready wait through a warm-up of at least five seconds, then reach the handler once each
 * and in posting order, while a message posted the other way reaches the game's log. A second test
 * pins how the parameter wrapper reads and writes JSON.
 */
package com.renmetra.shared;

import static com.renmetra.shared.TestSupport.logged;
import static com.renmetra.shared.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void theGamesMessagesReachTheHandlerInOrderAfterTheWarmUpAndItsAnswersReachTheGame() throws Exception {
		long started = System.currentTimeMillis();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// More than 32 messages wait through the warm-up: each is handled once, in order.
		List<String> events = new ArrayList<String>();
		List<String> results = new ArrayList<String>();
		// 33 posts, one past 32, so every message held through the warm-up must be kept; each
		// should give one event line and one successful parse.
		for (int i = 0; i < 33; i++) {
			JniBridge.postUiMessage("{\"opr\":\"analytics_track_event\",\"event\":\"e" + i + "\"}");
			events.add("logEvent: e" + i);
			results.add("handle parsingResult: true");
		}
		JniBridge.postUiMessage("not json");
		JniBridge.postUiMessage("{\"opr\":\"ready_for_exit\"}");
		results.addAll(Arrays.asList("handle parsingResult: false", "handle parsingResult: true"));
		JniBridgeParameter answer = new JniBridgeParameter();
		answer.setValueForKey("opr", "answer");
		JniBridge.postGlMessage(answer);

		waitUntil(game::isFinishing);
		assertTrue(System.currentTimeMillis() - started >= 5000);
		assertTrue(game.bIsAboutToExit);
		// Only the last 33 event lines are compared, since the screen's setup logs its own build
		// events under the same tag first.
		assertEquals(events, messages("Flurry").subList(messages("Flurry").size() - 33, messages("Flurry").size()));
		assertEquals(results, messages("UiMessageHandler"));
		waitUntil(() -> logged("Game", "{\"opr\":\"answer\"}"));

		assertEquals(35, JniBridge.getOsVersionInt());
		assertEquals("15", JniBridge.getOsVersionString());
		assertFalse(JniBridge.isDebuggable());
	}

	@Test
	public void parameterGettersGiveTheDefaultForMissingNestedOrUnparsableValues() throws Exception {
		JniBridgeParameter parameter = new JniBridgeParameter("{\"i\":7,\"f\":3.5,\"big\":12345678901,\"s\":\"x\",\"b\":\"TRUE\","
				+ "\"yes\":\"yes\",\"o\":{\"a\":1},\"a\":[\"u\",2,{\"k\":1},null]}");
		assertEquals(7, parameter.getIntForKey("i", -1));
		// Only whole numbers in int range read as ints: 3.5 and 12345678901 give the default, not
		// a cut-down value, while getLongForKey still reads the large one.
		assertEquals(-1, parameter.getIntForKey("f", -1));
		assertEquals(-1, parameter.getIntForKey("big", -1));
		assertEquals(12345678901L, parameter.getLongForKey("big"));
		assertEquals(3.5, parameter.getDoubleForKey("f"), 0);
		assertEquals(-1, parameter.getIntForKey("missing", -1));
		assertEquals(-1, parameter.getIntForKey("o", -1));
		assertEquals("7", parameter.getStringForKey("i"));
		assertEquals("d", parameter.getStringForKey("o", "d"));
		assertEquals("d", parameter.getStringForKey("a", "d"));
		assertTrue(parameter.getBooleanForKey("b"));
		// A string equal to true in any case reads as true; another string such as yes gives false
		// even with a default of true, and only a missing key gives the default.
		assertFalse(parameter.getBooleanForKey("yes", true));
		assertTrue(parameter.getBooleanForKey("missing", true));
		// Array elements become strings one by one: a number as its digits, an object as its JSON
		// text and a JSON null as null; a key holding no array gives an empty array.
		assertArrayEquals(new String[] { "u", "2", "{\"k\":1}", "null" }, parameter.getStringArrayForKey("a"));
		assertEquals(0, parameter.getStringArrayForKey("s").length);

		assertEquals("{}", new JniBridgeParameter().getJsonString());
		assertEquals("{}", new JniBridgeParameter("not json").getJsonString());
		JSONObject root = new JSONObject();
		new JniBridgeParameter(root).setValueForKey("k", 1);
		assertEquals(1, root.getInt("k"));
	}
}
