/*
 * The start: runs the app under Robolectric as a device would. It gives the device what
 * Robolectric lacks (available memory, the splash video's media info, the surface), launches the
 * launcher activity, follows the started activity to the game screen, then plays the native game's
 * part: it posts each JSON line of the file named by -Dmessages through JniBridge.postUiMessage.
 * The log (with -Drobolectric.logging=stdout) shows what reached the game, the SDK stand-ins and
 * the screen; started activities, dialogs, toasts and notifications are printed too.
 */
package com.renmetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmetra.doomsday.googleplay.R;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.MediaPlayerActivity;
import com.renmetra.shared.WebViewActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	private final Application application = RuntimeEnvironment.getApplication();
	private AlertDialog shownDialog = null;
	private String shownToast = null;

	@Test
	public void start() throws Exception {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = 1024L * 1024 * 1024;
		shadowOf(application.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
		// video.mp4: 640x480, 2 s
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});

		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		MediaPlayerActivity splash = Robolectric.buildActivity(MediaPlayerActivity.class, launcher).setup().get();
		SurfaceView surface = splash.findViewById(R.id.surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent next = run(10000, true);
		if (next == null) {
			System.out.println("== The game screen did not start.");
			return;
		}
		GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();

		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.jsonl")));
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				System.out.println("== The game posts: " + line);
				JniBridge.postUiMessage(line);
			}
		}
		// The bridge waits 5 s, then hands on one message each 50 ms.
		run(6000 + 150L * lines.size(), false);
		if (game.isFinishing()) {
			System.out.println("== The game screen is finishing.");
		}

		// The alarms go off.
		ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		run(500, false);
		for (Notification notification : shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("== Notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
		}
	}

	/** Runs the main thread for the given time and shows what reaches the screen; returns the game screen's intent when it starts and stopAtGame is set. */
	private Intent run(long millis, boolean stopAtGame) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(application).getNextStartedActivity()) != null) {
				System.out.println("== Started activity: " + started);
				if (started.getComponent() != null && started.getComponent().getClassName().equals(GameActivity.class.getName())) {
					if (stopAtGame) {
						return started;
					}
				} else if (started.getComponent() != null && started.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
					Robolectric.buildActivity(WebViewActivity.class, started).setup();
				}
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != shownDialog) {
				shownDialog = dialog;
				System.out.println("== Dialog: " + shadowOf(dialog).getMessage());
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(shownToast)) {
				shownToast = toast;
				System.out.println("== Toast: " + toast);
			}
			Thread.sleep(20);
		}
		return null;
	}
}
