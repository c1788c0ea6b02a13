/*
 * Checks what the application's start leaves before any screen exists: the shared globals and
 * bridge values, the native library loaded, the app marked ready, a device id kept in preferences
 * and each SDK's setup logged.
 */
package com.renmetra.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.renmetra.shared.TestSupport.logged;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

	@Test
	public void startFillsTheGlobalsLoadsTheGameAndSetsUpTheSdks() throws Exception {
		GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();

		assertSame(application, GlobalVariables.application);
		assertSame(application, GameApplication.getInstance());
		assertEquals("com.renmetra.doomsday.googleplay", JniBridge.getPackageName());
		assertEquals("1.0", JniBridge.getVersionName());
		assertEquals("1", JniBridge.getVersionCode());
		assertSame(application.getSystemService(Context.ACTIVITY_SERVICE), GlobalVariables.activityManager);
		assertTrue(GlobalVariables.soLoaded);
		assertTrue(JniBridge.getAppIsReady());

		// The RAM size comes from the first line of /proc/meminfo, in KB, as whole MB: a MemTotal
		// of 16384000 KB gives 16000.
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
		assertEquals((int) (Long.parseLong(memTotal) / 1024), JniBridge.getRamSize());

		String deviceId = JniBridge.getTalkingDataDeviceId();
		// The device id the bridge hands out has to equal the value stored under deviceId in the
		// TalkingDataGA preferences.
		assertEquals(deviceId, application.getSharedPreferences("TalkingDataGA", Context.MODE_PRIVATE).getString("deviceId", null));
		assertTrue(logged("Flurry", "build: YOUR_FLURRY_API_KEY"));
		assertTrue(logged("TalkingData", "init: YOUR_TALKINGDATA_APP_ID, GooglePlay_RELEASE"));
		assertTrue(logged("Tapjoy", "connect: YOUR_TAPJOY_SDK_KEY"));
		assertTrue(logged(null, "onConnectSuccess"));
		assertTrue(logged("FacebookSdk", "sdkInitialize"));
		assertTrue(logged("FacebookSdk", "activateApp"));
	}
}
