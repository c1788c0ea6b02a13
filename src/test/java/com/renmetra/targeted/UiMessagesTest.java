/*
 * Checks the non-billing messages UiMessageHandler takes from the game: web pages, local
 * notifications, analytics, Tapjoy placements and the Facebook page link. Each test starts a game
 * screen, clears the log and then sends JSON messages. It checks the activities started, the
 * alarms, the stored preferences, the notifications and the lines logged under each library's tag.
 * The other tests in the package reuse count, which matches whole log messages.
 */
package com.renmetra.targeted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.renmetra.doomsday.googleplay.R;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.LocalNotification;
import com.renmetra.shared.MediaPlayerActivity;
import com.renmetra.shared.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UiMessagesTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void startTheGameScreen() {
		// Each test gets a fresh game screen. Clearing the log afterwards keeps its start-up lines
		// out of every count.
		Robolectric.buildActivity(GameActivity.class).setup();
		ShadowLog.clear();
	}

	private static void handle(String json) {
		UiMessageHandler.handle(new JniBridgeParameter(json));
	}

	/**
	 * Counts the log lines under the tag whose message equals text exactly, so a prefix or an
	 * extra suffix does not match. A tag with no lines gives 0.
	 */
	static int count(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.equals(text) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void showWebviewOpensThePageWithItsTitle() {
		handle("{\"opr\":\"show_webview\",\"title\":\"News\",\"url\":\"https://example.com/news\"}");
		// The handler only starts WebViewActivity. The test builds that activity from the started
		// intent to see the title and URL it applied.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
		assertEquals("News", page.getTitle().toString());
		assertEquals("https://example.com/news", shadowOf((WebView) shadowOf(page).getContentView()).getLastLoadedUrl());

		// With no title or url the page still opens, with an empty title and an empty URL loaded.
		handle("{\"opr\":\"show_webview\"}");
		page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
		assertEquals("", page.getTitle().toString());
		assertEquals("", shadowOf((WebView) shadowOf(page).getContentView()).getLastLoadedUrl());
	}

	@Test
	public void localNotificationsAreScheduledShownAndRemoved() {
		ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
		long now = System.currentTimeMillis();
		// Of these six messages only lnid 1 ends up scheduled, and its second message replaces the
		// 30-second alarm. The others are refused for lnid 0, a zero countdown, empty text or a
		// zero repeat interval.
		handle("{\"opr\":\"set_local_notification_once\",\"lnid\":1,\"countdown\":30,\"text\":\"old\"}");
		handle("{\"opr\":\"set_local_notification_once\",\"lnid\":1,\"countdown\":60,\"text\":\"Energy full\"}");
		handle("{\"opr\":\"set_local_notification_once\",\"lnid\":0,\"countdown\":60,\"text\":\"t\"}");
		handle("{\"opr\":\"set_local_notification_once\",\"lnid\":2,\"countdown\":0,\"text\":\"t\"}");
		handle("{\"opr\":\"set_local_notification_once\",\"lnid\":2,\"countdown\":60,\"text\":\"\"}");
		handle("{\"opr\":\"set_local_notification_repeat\",\"lnid\":2,\"countdown\":60,\"interval\":0,\"text\":\"t\"}");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm once = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
		// countdown is in seconds, so 60 becomes a trigger about 60000 ms from now, with 2000 ms
		// of slack for the time the test takes.
		assertTrue(Math.abs(once.getTriggerAtMs() - (now + 60000)) < 2000);
		// The notification text is kept in the default preferences under
		// LocalNotificationText_<lnid>.
		assertEquals("Energy full", preferences.getString("LocalNotificationText_1", null));

		handle("{\"opr\":\"set_local_notification_repeat\",\"lnid\":3,\"countdown\":10,\"interval\":3600,\"text\":\"Daily\"}");
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm repeat = alarms.peekNextScheduledAlarm();
		// interval is in seconds too: 3600 becomes 3600000 ms, and countdown 10 gives a first
		// trigger about 10000 ms ahead.
		assertEquals(3600000, repeat.getIntervalMs());
		assertTrue(Math.abs(repeat.getTriggerAtMs() - (now + 10000)) < 2000);

		alarms.fireAlarm(once);
		// Idling the main looper lets the broadcast from the fired alarm reach LocalNotification
		// before the notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = application.getSystemService(NotificationManager.class);
		// The notification id is the lnid, 1. The notification has the app name as its title, the
		// stored text, the app icon and auto-cancel, and it opens MediaPlayerActivity when tapped.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals(application.getString(R.string.app_name), shadowOf(shown).getContentTitle());
		assertEquals("Energy full", shadowOf(shown).getContentText());
		assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MediaPlayerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Only the repeating lnid 3 alarm is left after the one-shot alarm fired.
		assertEquals(1, alarms.getScheduledAlarms().size());
		handle("{\"opr\":\"remove_local_notification\",\"lnid\":3}");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(preferences.contains("LocalNotificationText_3"));
		// With its alarm and its text removed, a broadcast that still arrives for lnid 3 posts no
		// notification.
		new LocalNotification().onReceive(application, new Intent().putExtra("lnid", 3));
		assertNull(shadowOf(notifications).getNotification(3));
	}

	@Test
	public void analyticsReachFlurryTapjoyAndTalkingData() {
		// Name and level are sent before any user id. Tapjoy takes the level at once, but nothing
		// reaches TalkingData while there is no account.
		handle("{\"opr\":\"analytics_set_user_name\",\"userName\":\"Early\"}");
		handle("{\"opr\":\"analytics_set_user_level\",\"userLevel\":2}");
		assertEquals(1, count("Tapjoy", "setUserLevel: 2"));
		assertEquals(0, ShadowLog.getLogsForTag("TalkingData").size());

		// The ids go u1, u2, then u1 again. Flurry and Tapjoy are called on every message, while
		// TalkingData sets the u1 account, and its REGISTERED type, only once.
		handle("{\"opr\":\"analytics_set_user_id\",\"userId\":\"u1\"}");
		handle("{\"opr\":\"analytics_set_user_id\",\"userId\":\"u2\"}");
		handle("{\"opr\":\"analytics_set_user_id\",\"userId\":\"u1\"}");
		assertEquals(2, count("Flurry", "setUserId: u1"));
		assertEquals(2, count("Tapjoy", "setUserID: u1"));
		assertEquals(1, count("TalkingData", "setAccount: u1"));
		assertEquals(1, count("TalkingData", "u1 setAccountType: REGISTERED"));
		// These reach TalkingData prefixed with the current account u1. Gender true maps to Flurry
		// 1 and MALE, and false maps to 0 and FEMALE.
		handle("{\"opr\":\"analytics_set_user_name\",\"userName\":\"Ann\"}");
		handle("{\"opr\":\"analytics_set_user_level\",\"userLevel\":3}");
		handle("{\"opr\":\"analytics_set_user_gender\",\"userGender\":true}");
		handle("{\"opr\":\"analytics_set_user_gender\",\"userGender\":false}");
		assertEquals(1, count("TalkingData", "u1 setAccountName: Ann"));
		assertEquals(1, count("TalkingData", "u1 setLevel: 3"));
		assertEquals(1, count("Flurry", "setGender: 1"));
		assertEquals(1, count("TalkingData", "u1 setGender: MALE"));
		assertEquals(1, count("Flurry", "setGender: 0"));
		assertEquals(1, count("TalkingData", "u1 setGender: FEMALE"));

		// e0 has no parameters and reaches each library by name alone. With only parameter1,
		// Tapjoy's second parameter is null and the maps hold Parameter1 alone. With only
		// parameter2, Parameter1 is filled in as an empty string for both Flurry and Tapjoy.
		handle("{\"opr\":\"analytics_track_event\",\"event\":\"e0\"}");
		handle("{\"opr\":\"analytics_track_event\",\"event\":\"e1\",\"parameter1\":\"a\"}");
		handle("{\"opr\":\"analytics_track_event\",\"event\":\"e2\",\"parameter2\":\"b\"}");
		// An event with an empty name is dropped, so four messages yield three Flurry logEvent
		// lines.
		handle("{\"opr\":\"analytics_track_event\",\"event\":\"\",\"parameter1\":\"a\"}");
		assertEquals(1, count("Flurry", "logEvent: e0"));
		assertEquals(1, count("Tapjoy", "trackEvent: e0"));
		assertEquals(1, count("TalkingData", "onEvent: e0"));
		assertEquals(1, count("Flurry", "logEvent: e1, {Parameter1=a}"));
		assertEquals(1, count("Tapjoy", "trackEvent: null, e1, a, null"));
		assertEquals(1, count("TalkingData", "onEvent: e1, {Parameter1=a}"));
		assertEquals(1, count("Flurry", "logEvent: e2, {Parameter2=b, Parameter1=}"));
		assertEquals(1, count("Tapjoy", "trackEvent: null, e2, , b"));
		assertEquals(3, ShadowLog.getLogsForTag("Flurry").stream().filter(item -> item.msg.startsWith("logEvent")).count());
	}

	@Test
	public void tapjoyPlacementsAreMadeOnceAndShownWhenReady() {
		// Preloading the same placement twice creates one TJPlacement and requests content once.
		// Nothing is shown until tapjoy_show_content.
		handle("{\"opr\":\"tapjoy_preload_content\",\"placement\":\"menu\"}");
		handle("{\"opr\":\"tapjoy_preload_content\",\"placement\":\"menu\"}");
		assertEquals(1, count("Tapjoy", "new TJPlacement: menu"));
		assertEquals(1, count("Tapjoy", "menu requestContent"));
		assertEquals(0, count("TapjoyBridge", "menu onContentShow"));

		handle("{\"opr\":\"tapjoy_show_content\",\"placement\":\"menu\"}");
		// The show logs onContentShow then onContentDismiss. The preload that follows reuses the
		// menu placement instead of creating another.
		handle("{\"opr\":\"tapjoy_preload_content\",\"placement\":\"menu\"}");
		assertEquals(1, count("Tapjoy", "new TJPlacement: menu"));
		assertEquals(1, count("TapjoyBridge", "menu onContentShow"));
		assertEquals(1, count("TapjoyBridge", "menu onContentDismiss"));

		// An empty placement name is logged and creates no TJPlacement.
		handle("{\"opr\":\"tapjoy_show_content\",\"placement\":\"\"}");
		assertEquals(1, count("TapjoyBridge", "Placement is empty."));
		assertEquals(1, count("Tapjoy", "new TJPlacement: menu"));
		assertEquals(1, ShadowLog.getLogsForTag("Tapjoy").stream().filter(item -> item.msg.startsWith("new TJPlacement")).count());
	}

	@Test
	public void facebookPageOpensInTheFacebookAppWhenItIsThere() {
		String url = "https://www.facebook.com/game";
		handle("{\"opr\":\"show_facebook_page\",\"url\":\"" + url + "\"}");
		// Without the Facebook app installed, the page opens as a plain ACTION_VIEW of the URL.
		Intent plain = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, plain.getAction());
		assertEquals(Uri.parse(url), plain.getData());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(application.getPackageManager()).installPackage(facebookApp);
		handle("{\"opr\":\"show_facebook_page\",\"url\":\"" + url + "\"}");
		assertEquals(Uri.parse("fb://facewebmodal/f?href=" + url), shadowOf(application).getNextStartedActivity().getData());

		// An empty url starts no activity, and neither does an unknown opr. Only the unknown opr
		// logs a failed parse, so the count below is 1.
		handle("{\"opr\":\"show_facebook_page\",\"url\":\"\"}");
		handle("{\"opr\":\"no_such_message\"}");
		assertNull(shadowOf(application).getNextStartedActivity());
		assertEquals(1, count("UiMessageHandler", "handle parsingResult: false"));
	}
}
