/*
 * Checks each way a facebook_login message can end, reading the game's answers through GameAnswers
 * and the SDK calls through log tags. The LoginManager hooks set the outcome of the next login
 * only. Each step therefore sets its outcome right before login() and then awaits the next answer
 * index.
 */
package com.renmetra.targeted;

import static com.renmetra.targeted.UiMessagesTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookAuthorizationException;
import com.facebook.login.LoginManager;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.JniBridgeParameter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	private static final String LOGIN_FINISHED = "on_facebook_login_finished";
	private static final String NO_SIGN_IN = "Facebook sign-in is not available on this device.";

	private static void login() {
		UiMessageHandler.handle(new JniBridgeParameter("{\"opr\":\"facebook_login\"}"));
	}

	@Test
	public void facebookLoginAnswersTheGameWithEachOutcome() throws Exception {
		// With no game screen started there is no callback manager. The login is dropped with a
		// log line, no sign-in starts and the game gets no answer, which is why the first await
		// below asks for answer 1.
		login();
		assertEquals(1, count("Facebook", "callbackManager is null"));
		assertTrue(ShadowLog.getLogsForTag("FacebookSdk").stream().noneMatch(item -> item.msg.startsWith("logInWithReadPermissions")));

		Robolectric.buildActivity(GameActivity.class).setup();
		login();
		JSONObject answer = GameAnswers.await(LOGIN_FINISHED, 1);
		assertFalse(answer.getBoolean("isSuccess"));
		assertFalse(answer.getBoolean("cancelledByUser"));
		assertEquals(NO_SIGN_IN, answer.getString("message"));
		assertEquals(NO_SIGN_IN, ShadowToast.getTextOfLatestToast());

		LoginManager.cancelNextLogin();
		login();
		answer = GameAnswers.await(LOGIN_FINISHED, 2);
		assertTrue(answer.getBoolean("cancelledByUser"));
		assertEquals("Facebook login cancelled by user.", answer.getString("message"));

		LoginManager.succeedNextLogin("42", "Ann", "ann@example.com");
		login();
		answer = GameAnswers.await(LOGIN_FINISHED, 3);
		assertTrue(answer.getBoolean("isSuccess"));
		assertEquals("42", answer.getString("userId"));
		assertEquals("Ann", answer.getString("name"));
		assertEquals("ann@example.com", answer.getString("email"));

		// An authorization error while signed in logs out and tries once more.
		LoginManager.failNextLogin(new FacebookAuthorizationException("Token expired."));
		// The account is still signed in from the previous step, so this authorization error logs
		// out once and retries. The retry ends like an unconfigured login and gives the no-sign-in
		// message.
		login();
		answer = GameAnswers.await(LOGIN_FINISHED, 4);
		assertEquals(1, count("FacebookSdk", "logOut"));
		assertEquals(NO_SIGN_IN, answer.getString("message"));
		// The account is now signed out, so the same error is not retried. Its own message reaches
		// the game and logOut stays at one.
		LoginManager.failNextLogin(new FacebookAuthorizationException("Token expired."));
		login();
		assertEquals("Token expired.", GameAnswers.await(LOGIN_FINISHED, 5).getString("message"));
		assertEquals(1, count("FacebookSdk", "logOut"));
	}
}
