/*
 * Runs the game screen through its lifecycle and inputs: setup creates the engine view, starts the
 * native and network parts and the bridge thread and opens each SDK session, pause and stop close
 * those sessions, and activity results are routed by request code. Further tests cover the back
 * key's leave dialog and the application's low-memory log.
 */
package com.renmetra.shared;

import static com.renmetra.shared.TestSupport.countLogged;
import static com.renmetra.shared.TestSupport.logged;
import static com.renmetra.shared.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.renmetra.doomsday.googleplay.R;
import com.renmetra.targeted.UiMessageHandler;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void theGameScreenMakesTheEngineViewAndForwardsItsLifecycleAndResults() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();

		Cocos2dxGLSurfaceView view = GlobalVariables.glSurfaceView;
		assertSame(view, game.glSurfaceView);
		assertSame(view, shadowOf(game).getContentView());
		// The engine view asks for 5 bits red, 6 green, 5 blue, no alpha, a 16-bit depth buffer
		// and an 8-bit stencil buffer.
		assertTrue(logged("Cocos2dx", "setEGLConfigChooser: 5,6,5,0,16,8"));
		assertTrue(logged("PSNative", "init: " + game));
		assertTrue(logged("PSNetwork", "init: " + game));
		assertTrue(logged(null, "JniBridgeThread run"));
		assertTrue(logged("Cocos2dx", "connectController: 3"));
		assertTrue(logged("Flurry", "onStartSession: " + game));
		assertTrue(logged(null, "Flurry session started."));
		assertTrue(logged("Tapjoy", "onActivityStart: " + game));
		assertTrue(logged("TalkingData", "onResume: " + game));
		// Each entry of the OS build map goes out as the event ANDROID plus its key to all three
		// SDKs, and the count of exactly 1 catches any that are sent twice.
		for (Map.Entry<String, Object> entry : OsBuildInfo.getMap().entrySet()) {
			String event = "ANDROID " + entry.getKey();
			assertEquals(1, countLogged("Flurry", "logEvent: " + event + ", {Parameter1=" + entry.getValue() + "}"));
			assertEquals(1, countLogged("Tapjoy", "trackEvent: null, " + event + ", " + entry.getValue() + ", null"));
			assertEquals(1, countLogged("TalkingData", "onEvent: " + event + ", {Parameter1=" + entry.getValue() + "}"));
		}

		controller.pause().stop();
		assertTrue(logged("TalkingData", "onPause: " + game));
		assertTrue(logged("Flurry", "onEndSession: " + game));
		assertTrue(logged("Tapjoy", "onActivityStop: " + game));

		// Billing is set up, so it can be asked for the results that Facebook does not take.
		UiMessageHandler.handle(new JniBridgeParameter("{\"opr\":\"google_iab_init\",\"publicKey\":[\"k\"],\"skus\":[\"gems\"]}"));
		// Idling runs what the billing init left queued on the main looper, so billing is set up
		// before the results arrive.
		shadowOf(Looper.getMainLooper()).idle();
		// Request code 0xface is taken by the Facebook SDK and kept from billing, while 10001 is
		// not taken and is passed on; each result is logged as a payment either way, hence the
		// count of two.
		game.onActivityResult(0xface, -1, null);
		assertTrue(logged("FacebookSdk", "onActivityResult: 64206, -1, null, taken: true"));
		assertFalse(logged("IabHelper", "handleActivityResult"));
		game.onActivityResult(10001, -1, null);
		assertTrue(logged("IabHelper", "handleActivityResult: 10001, -1, null"));
		assertEquals(2, countLogged("Flurry", "logPayment: -1, null, {}"));
	}

	@Test
	public void backAsksBeforeLeavingAndLeaveAsksTheGame() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// A held-down back key arrives as a repeat with count 1; it must not open a second dialog,
		// so only one is shown.
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertFalse(game.isFinishing());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(application.getString(R.string.to_leave_game), shadowOf(dialog).getMessage().toString());
		assertEquals(application.getString(R.string.leave), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(application.getString(R.string.go_on), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());

		// Go on only dismisses the dialog; the screen keeps running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leave only sends request_for_exit_notification to the game; finishing is left to the
		// game's reply, such as ready_for_exit in the bridge test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> logged("Game", "{\"opr\":\"request_for_exit_notification\"}"));
		assertFalse(game.isFinishing());
	}

	@Test
	public void lowMemoryIsLogged() {
		// The line is logged under the application object's own toString as tag.
		application.onLowMemory();
		assertTrue(logged(application.toString(), "onLowMemory"));
	}
}
