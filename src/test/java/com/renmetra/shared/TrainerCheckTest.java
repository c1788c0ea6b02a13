/*
 * Tests the scan for trainer processes, which runs at launch and again when the game screen
 * returns from the background. The scan walks the running processes in list order, kills some as
 * it goes, and stops at the first blacklist match; a match shows a dialog that can't be cancelled
 * and whose OK finishes the screen.
 */
package com.renmetra.shared;

import static com.renmetra.shared.TestSupport.logged;
import static com.renmetra.shared.TestSupport.setAvailableMemory;
import static com.renmetra.shared.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.renmetra.doomsday.googleplay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainerCheckTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// 512 MB available lets the launch page's memory checks pass, so only the scan can refuse.
		GlobalVariables.debuggable = true;
		setAvailableMemory(512);
	}

	/** This app's process, then the given packages as other processes. */
	private void setProcesses(String... packageNames) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// The app's own process comes first under its real pid; the others get pids counting up
		// from 1000, in the order given.
		processes.add(new ActivityManager.RunningAppProcessInfo(application.getPackageName(), Process.myPid(), null));
		for (int i = 0; i < packageNames.length; i++) {
			processes.add(new ActivityManager.RunningAppProcessInfo(packageNames[i], 1000 + i, null));
		}
		shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(processes);
	}

	private AlertDialog waitForDialog() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aTrainerAtLaunchIsKilledAndRefusesTheGame() throws Exception {
		// In this order, the com.google and com.facebook names are spared, com.other.app is
		// killed, com.cyjh.mobileanjian is killed and matched, and com.later.app is never reached
		// because the scan stops at the match.
		setProcesses("com.google.android.gms", "com.other.app", "com.facebook.katana", "com.cyjh.mobileanjian", "com.later.app");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		AlertDialog dialog = waitForDialog();

		assertEquals(application.getString(R.string.plug_in_restart), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(application).getNextStartedActivity());
		assertTrue(logged(null, "Kill process: com.other.app"));
		assertTrue(logged(null, "Kill process: com.cyjh.mobileanjian"));
		assertFalse(logged(null, "Kill process: com.google."));
		assertFalse(logged(null, "Kill process: com.facebook."));
		assertFalse(logged(null, "Kill process: com.later.app"));
		assertFalse(logged(null, "Kill process: " + application.getPackageName()));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.isFinishing());
	}

	/** Runs the check over one other process: "found" or "not found". */
	private String check(String packageName) throws Exception {
		setProcesses(packageName);
		AtomicReference<String> outcome = new AtomicReference<String>();
		// The first callback is for no match, the second for a match; waiting idles the main
		// looper in case the result is posted there from the scan's thread.
		BgProcessHelper.run(() -> outcome.set("not found"), () -> outcome.set("found"));
		waitUntil(() -> outcome.get() != null);
		return outcome.get();
	}

	@Test
	public void whitelistMatchesPrefixesAndBlacklistMatchesAnywhereInAnyCase() throws Exception {
		// The whitelist is a prefix test that heeds case: x.com.google.tool is killed,
		// COM.Google.Tool is spared.
		assertEquals("not found", check("x.com.google.tool"));
		assertTrue(logged(null, "Kill process: x.com.google.tool"));
		assertEquals("not found", check("COM.Google.Tool"));
		assertFalse(logged(null, "Kill process: COM.Google.Tool"));

		// A blacklist match can be anywhere in the name and in any case, and matching is separate
		// from killing: com.renmetra.gamehack is matched but not killed.
		assertEquals("found", check("org.PaoJiao.helper"));
		assertEquals("found", check("com.renmetra.gamehack"));
		assertFalse(logged(null, "Kill process: com.renmetra.gamehack"));
		// A process named after the app's own package, even with a suffix, is neither matched nor
		// killed.
		assertEquals("not found", check(application.getPackageName() + ":gametools"));
		assertFalse(logged(null, "Kill process: " + application.getPackageName()));
	}

	@Test
	public void theGameScreenChecksAgainWhenBackFromTheBackground() throws Exception {
		setProcesses("com.cyjh.mobileanjian");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// The first start gets no scan: after time for one, no dialog shows even with a trainer
		// running.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Going to the background and back scans again, now ending in the refusal dialog.
		controller.pause().stop().restart().resume();
		AlertDialog dialog = waitForDialog();
		assertEquals(application.getString(R.string.plug_in_restart), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
