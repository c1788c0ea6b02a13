/*
 * Tests the way from the splash video or the launch page to the game screen, and the reasons the
 * launch page can refuse. The splash fits the video to the screen and starts the game when
 * playback ends or fails; the launch page checks one second after creation; both drop pending work
 * when destroyed early. Tests share static state, so their order is fixed.
 */
package com.renmetra.shared;

import static com.renmetra.shared.TestSupport.countLogged;
import static com.renmetra.shared.TestSupport.setAvailableMemory;
import static com.renmetra.shared.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.renmetra.doomsday.googleplay.R;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Name order runs the a tests first, b next and c last; c counts on the earlier tests having
 * loaded the library in the first sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the player the splash creates, caught by the create listener so tests can read its
	 * state or raise errors.
	 */
	private ShadowMediaPlayer player = null;

	private ActivityController<MediaPlayerActivity> startSplash() {
		// 512 MB available passes the memory checks; the media info gives a 2 s video that
		// prepares in 100 ms, and its 640 by 480 size is set by reflection.
		setAvailableMemory(512);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 100));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
			player = shadow;
		});
		return Robolectric.buildActivity(MediaPlayerActivity.class).setup();
	}

	private void assertGameStarted() {
		// Exactly one activity, the game screen, must have been started; the second read proves
		// nothing followed it.
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void a1_splashPlaysTheVideoFittedToTheScreenThenStartsTheGame() throws Exception {
		// A 1920 by 1080 px screen: the 640 by 480 video is scaled by 1080/480 = 2.25 to fill the
		// height, giving 1440 by 1080, centered with 240 px on each side.
		RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
		MediaPlayerActivity splash = startSplash().get();
		SurfaceView surface = splash.findViewById(R.id.surface);
		// The surface is not created on its own here, so its callbacks are called by hand;
		// playback starts once they have run and the 100 ms preparation has passed.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) surface.getLayoutParams();
		assertEquals(1440, size.width);
		assertEquals(1080, size.height);
		assertEquals(RelativeLayout.TRUE, size.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertNull(shadowOf(application).getNextStartedActivity());

		// Two more seconds let the 2 s video complete, which finishes the splash and starts the
		// game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil(splash::isFinishing);
		assertGameStarted();
	}

	@Test
	public void a2_aPlaybackErrorReleasesThePlayerAndRunsOneCheck() throws Exception {
		MediaPlayerActivity splash = startSplash().get();
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitUntil(splash::isFinishing);
		// The check runs off the main thread; the sleep gives it time before idling delivers its
		// result, and the count of 1 catches a second check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(1, countLogged(null, "m_runningTrainerNotFound"));
		assertGameStarted();
	}

	@Test
	public void a3_launchPageChecksOneSecondLater() throws Exception {
		setAvailableMemory(512);
		long created = SystemClock.uptimeMillis();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Advance to 999 ms after creation: even with the sleep for a background check, none must
		// have run; one more ms sets it off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(launch.isFinishing());
		assertEquals(0, countLogged(null, "m_runningTrainerNotFound"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		waitUntil(launch::isFinishing);
		assertGameStarted();
	}

	@Test
	public void a4_leavingEarlyReleasesThePlayerAndCancelsTheLaunchPagesCheck() throws Exception {
		startSplash().pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		Robolectric.buildActivity(LaunchActivity.class).setup().pause().stop().destroy();
		// A full second passes after destroy, so a check left scheduled would have run and logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, countLogged(null, "m_runningTrainerNotFound"));
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	/** Runs the launch page's checks: the refusal dialog's message, or "started". */
	private String checkOutcome() throws Exception {
		ShadowAlertDialog.reset();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Either outcome ends the wait: a refusal dialog, or the page finishing as it starts the
		// game.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || launch.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			assertGameStarted();
			return "started";
		}
		// On refusal nothing is started, and the page waits for the dialog, which can't be
		// cancelled, to be confirmed.
		assertNull(shadowOf(application).getNextStartedActivity());
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(launch.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.isFinishing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void b_eachDeviceCheckRefusesWithItsMessageInOrder() throws Exception {
		// 72 MB available is just enough: 71 later refuses as out of memory.
		setAvailableMemory(72);
		assertEquals("started", checkOutcome());

		shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
		assertEquals(application.getString(R.string.isAnEmulator), checkOutcome());
		shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// The emulator refusal wins over the low total memory set alongside it; once the model is
		// Pixel, 383 gives the low-memory refusal and 384 passes.
		ShadowBuild.setModel("google_sdk");
		MemoryHelper.DEVICE_TOTAL_MEMORY = 383;
		assertEquals(application.getString(R.string.isAnEmulator), checkOutcome());
		ShadowBuild.setModel("sdk");
		assertEquals(application.getString(R.string.isAnEmulator), checkOutcome());
		ShadowBuild.setModel("Pixel");

		assertEquals(application.getString(R.string.isLowMemoryDevice), checkOutcome());
		MemoryHelper.DEVICE_TOTAL_MEMORY = 384;
		setAvailableMemory(71);
		assertEquals(application.getString(R.string.isOutOfMemory), checkOutcome());
		setAvailableMemory(72);

		// Each global is put back right after its case so the cases below see the passing value.
		GlobalVariables.soLoaded = false;
		assertEquals(application.getString(R.string.soLoaded), checkOutcome());
		GlobalVariables.soLoaded = true;

		GlobalVariables.glSurfaceView = new Cocos2dxGLSurfaceView(application);
		assertEquals(application.getString(R.string.glSurfaceView), checkOutcome());
		GlobalVariables.glSurfaceView = null;
	}

	/**
	 * Runs last, in a second sandbox: the earlier tests loaded the native library into the first
	 * one, so here it cannot load. The start goes on and the launch refuses with soLoaded.
	 */
	@Test
	@Config(instrumentedPackages = "com.renmetra.unused")
	public void c_aLibraryThatCannotLoadLeavesSoLoadedFalse() throws Exception {
		assertFalse(GlobalVariables.soLoaded);
		setAvailableMemory(512);
		assertEquals(application.getString(R.string.soLoaded), checkOutcome());
	}
}
