/*
 * Ends a game screen's life and checks that its destroy both exits and kills the process, and that
 * the sign-in tracking is stopped by then, so a later token change logs nothing.
 */
package com.renmetra.shared;

import static com.renmetra.shared.TestSupport.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.AccessToken;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** A class of its own: the game screen's onDestroy ends the process, here trapped as an exception. */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest {

	@Test
	public void destroyingTheGameScreenStopsTheSignInTrackersBeforeTheProcessEnds() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GlobalVariables.debuggable = true;
		// A security manager that allows everything except exit turns the screen's System.exit
		// into a SecurityException, so the test run survives; the finally block removes it so
		// later code can exit as usual.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			controller.pause().stop().destroy();
			fail("the process did not end");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		AccessToken.setCurrentAccessToken(new AccessToken("1", "Alice", "alice@example.com"));
		assertFalse(logged("Facebook", "currentAccessToken"));
	}
}
