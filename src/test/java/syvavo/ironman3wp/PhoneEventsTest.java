/*
 * Tests how the wallpaper reacts to phone events, with the phone's side played by the test:
 * battery and screen broadcasts, two content providers for unread message and mail counts, and a
 * Google account. Each test owns the unlock item through BillingHelper, switches preferences on,
 * starts a home-screen host and drives frames and the main looper, reading spoken clips, scene
 * entities, scene fields and tracker hits. setUp and tearDown reset billing around each test,
 * setUp clears the hits and seeds RandomUtil, and tearDown destroys every host still running.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.time.Duration;
import java.util.Random;

import valrarix._engine30.RandomUtil;
import valrarix.market.BillingHelper;

/**
 * Issue 5: the wallpaper answers the phone. The phone's part (battery and screen broadcasts, the
 * SMS store, Gmail's labels provider and the Google account) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its hits list is what the activation test counts; setUp clears it so every test starts from
	 * none.
	 */
	final Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-00000000-0");

	/** The SMS store's inbox: its unread messages. */
	public static class SmsStore extends Provider {
		/**
		 * Static so a test can change the count without holding the registered provider instance.
		 */
		static int unread;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// The selection is checked in the loop condition, so a query without the unread filter
			// gets an empty cursor; each row holds only its index.
			for (int i = 0; "read = ?".equals(selection) && "0".equals(args[0]) && i < unread; i++)
				cursor.addRow(new Object[] {i});
			return cursor;
		}
	}

	/** Gmail's public labels provider: a label's canonical name and unread conversations. */
	public static class GmailLabels extends Provider {
		/**
		 * Every query gets the same two rows whatever its URI, projection or selection; the first
		 * count is always 9, and the test expects the scene's right value to follow the second
		 * row's.
		 */
		static int inboxUnread;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"canonicalName", "numUnreadConversations"});
			cursor.addRow(new Object[] {"^s", 9});
			cursor.addRow(new Object[] {"^i", inboxUnread});
			return cursor;
		}
	}

	/**
	 * Stubs the write and type calls so the subclasses need only query; onCreate returns true so
	 * the provider counts as loaded.
	 */
	public abstract static class Provider extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// Ownership is reset before and after each test so one test's purchase cannot unlock the
		// next.
		BillingHelper.reset();
		tracker.hits.clear();
		// A fixed seed makes the choice among numbered clip variants repeat, though the assertions
		// still accept any of the three.
		RandomUtil.random = new Random(7);
	}

	@After
	public void tearDown() {
		WallpaperHost.destroyAll();
		BillingHelper.reset();
	}

	/**
	 * Owns the unlock item and switches the given preferences on before the host starts, runs
	 * three frames, then calls clips() to drop the clips made so far, so later checks see only new
	 * speech.
	 */
	static WallpaperHost ownedWith(String... prefsOn) {
		BillingHelper.setOwned("ironman3_unlock_all", true);
		for (String key : prefsOn)
			WallpaperTest.pref(key, true);
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		host.clips();
		return host;
	}

	/**
	 * Level is out of a scale of 100, so 25 reads as a quarter; idle delivers the broadcast before
	 * the caller checks.
	 */
	void battery(WallpaperHost host, int level, int status) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		host.idle();
	}

	int jarvisIcons(WallpaperHost host) {
		return host.scene.entities.countByClass(JarvisIcon.class);
	}

	@Test
	public void batteryFallingPastALimitOrFullSpeaksAtMostEveryFiveSeconds() {
		WallpaperHost host = ownedWith("pref_soundbatterylevel");
		int unplugged = BatteryManager.BATTERY_STATUS_DISCHARGING;
		// 50 percent says nothing; falling to 25 speaks one of three low-battery clips and shows
		// one icon, gone again ten frames later.
		battery(host, 50, unplugged);
		assertEquals("[]", host.clips().toString());
		battery(host, 25, unplugged);
		assertTrue(host.clips().toString().matches("\\[jarvis_battery_low_[123]\\]"));
		assertEquals(1, jarvisIcons(host));
		host.frames(10);
		assertEquals(0, jarvisIcons(host));
		// Rising to 30 then falling to 20 within five seconds of the last sound stays silent.
		battery(host, 30, unplugged);
		battery(host, 20, unplugged);
		assertEquals("[]", host.clips().toString());

		// Moving lastSoundMillis back 5001 ms puts the last sound more than five seconds ago
		// without waiting, so the fall to 10 may speak.
		host.scene.lastSoundMillis -= 5001; // five seconds pass
		battery(host, 10, unplugged);
		assertTrue(host.clips().toString().matches("\\[jarvis_battery_low_[123]\\]"));
		host.frames(10);
		host.scene.lastSoundMillis -= 5001;
		// A full status at level 100 speaks a full-battery clip and shows one icon again.
		battery(host, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(host.clips().toString().matches("\\[jarvis_battery_full_[123]\\]"));
		assertEquals(1, jarvisIcons(host));

		// A preview opened and closed on the same service leaves the home screen's scene hearing.
		host.visible(false).attachAnother(true).destroy();
		// destroy() keeps the service because this host still shares its controller; level 20 of
		// scale 100 must then read as 0.2 in this host's scene.
		battery(host.visible(true), 20, unplugged);
		assertEquals(0.2f, host.scene.batteryLevel, 0f);
	}

	@Test
	public void screenOnAfterAMinuteOffSpeaks() {
		WallpaperHost host = ownedWith("pref_soundscreenon");
		// Off then on at once stays silent, because the screen has not been off for a minute.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.idle();
		assertEquals("[]", host.clips().toString());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// screenOffTime is moved back 61 s only after the off broadcast is handled, so the on
		// broadcast sees more than a minute off.
		host.idle().scene.screenOffTime -= 61000; // a minute passes
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.idle();
		assertEquals("[jarvis_screen_on]", host.clips().toString());
		assertEquals(1, jarvisIcons(host));
	}

	@Test
	public void newSmsAndGmailFireTheShouldersWithIconsThatOpenTheirApps() {
		// Both providers are registered before the host starts, so the scene's first reads find
		// them.
		Robolectric.buildContentProvider(SmsStore.class).create("sms");
		Robolectric.buildContentProvider(GmailLabels.class).create("com.google.android.gm");
		// The account gives the scene a name to query labels for; the labels URI notified below
		// contains that same name.
		shadowOf(AccountManager.get(app)).addAccount(new Account("tony@gmail.com", "com.google"));
		SmsStore.unread = 2;
		GmailLabels.inboxUnread = 4;
		WallpaperTest.pref("pref_displayfullarmor", true);
		WallpaperHost host = ownedWith("pref_sms", "pref_gmail", "pref_soundnotifications");
		// The counts read at start become the left and right values.
		assertEquals(2, host.scene.lastLeftValue);
		assertEquals(4, host.scene.lastRightValue);

		// A rise from 2 to 3 plus a change notification must bring one SmsIcon within 300 frames
		// and the sms clip.
		SmsStore.unread = 3;
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		assertTrue(host.idle().framesUntil(300, () -> host.scene.entities.countByClass(SmsIcon.class) == 1));
		assertTrue(host.clips().contains("jarvis_sms"));
		GmailLabels.inboxUnread = 5;
		app.getContentResolver().notifyChange(Uri.parse("content://com.google.android.gm/tony@gmail.com/labels"), null);
		host.idle().frames(20);
		SmsIcon sms = host.scene.entities.getAllOfType(SmsIcon.class)[0];
		// The icon's scene offset is turned into pixels by tapNdc; the tap must start an activity
		// whose selector carries the messaging category.
		host.tapNdc(sms.offset.x, sms.offset.y);
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));

		// The mail rise from 4 to 5 shows its icon after the message one, within another 300
		// frames.
		assertTrue(host.framesUntil(300, () -> host.scene.entities.countByClass(MailIcon.class) == 1));
		assertTrue(host.clips().contains("jarvis_email"));
		host.frames(20);
		MailIcon mail = host.scene.entities.getAllOfType(MailIcon.class)[0];
		host.tapNdc(mail.offset.x, mail.offset.y);
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));

		// A fall to 1 updates the left value without leaving a trigger pending; once pref_sms is
		// off, a rise to 6 leaves the value at 1, so the preference stops reading as well as
		// speaking.
		SmsStore.unread = 1;
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		host.idle();
		assertEquals(1, host.scene.lastLeftValue);
		assertFalse(host.scene.leftTriggerPending);
		WallpaperTest.pref("pref_sms", false);
		SmsStore.unread = 6;
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		host.idle();
		assertEquals(1, host.scene.lastLeftValue);
	}

	@Test
	public void promosOpenOncePerInstallOnceThePurchasesAreKnown() {
		// The first home-screen showing opens the settings with the promo extra and the next
		// showing opens nothing.
		Intent promo = shownPromo();
		assertEquals(WallpaperSettings.class.getName(), promo.getComponent().getClassName());
		assertTrue(promo.getBooleanExtra("wallpapersettingslaunchpromoactivity", false));
		assertNull(shownPromo());

		// Clearing WallpaperPrefs forgets that the promo was shown, so owning the wallpaper item
		// gets its own first showing, which records the upsell flag.
		app.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE).edit().clear().commit();
		BillingHelper.setOwned("ironman3_wallpaper", true);
		promo = shownPromo();
		assertTrue(promo.getBooleanExtra("wallpapersettingslaunchpromoactivity", false));
		assertTrue(app.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE)
				.getBoolean("pref_upsell_ironpatriot_launched", false));
		assertNull(shownPromo());
	}

	/** Shows the wallpaper in the picker's preview, then on the home screen; the activity that opened, if any. */
	Intent shownPromo() {
		// Destroys all hosts first so each call starts a fresh service; the preview must start
		// nothing in three seconds of looper time, the home screen may start one activity, and a
		// second started activity fails the check.
		WallpaperHost.destroyAll();
		WallpaperHost.start(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		WallpaperHost.destroyAll();
		assertNull(shadowOf(app).getNextStartedActivity());
		WallpaperHost.start(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNull(shadowOf(app).getNextStartedActivity());
		return intent;
	}

	@Test
	public void activationOncePerInstallNeverFromPreviewDailyEventDailyShownTimeOnHide() {
		// A preview started and destroyed must not count as the first activation.
		WallpaperHost.start(true).destroy();
		assertEquals(0, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|First Time Wallpaper activated|").size());
		WallpaperHost host = WallpaperHost.start(false).frames(5);
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Daily Wallpapers set|").size());
		host.visible(false);
		// Hiding adds a timing hit as the last hit, and its value must be at least 100.
		String timing = tracker.hits.get(tracker.hits.size() - 1);
		assertTrue(timing, timing.matches("timing\\|Application speed\\|\\d+\\|\\|") && Long.parseLong(timing.split("\\|")[2]) >= 100);
		host.visible(true).visible(false).visible(true);
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Daily Wallpapers set|").size());
		// Backdating the stored time of the daily event by a day makes the next showing send it
		// again, so the count goes from 1 to 2.
		app.getSharedPreferences("DailyEventTracker", 0).edit()
				.putLong("Daily Wallpapers set", System.currentTimeMillis() - 86400000L).commit();
		host.visible(false).visible(true);
		assertEquals(2, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Daily Wallpapers set|").size());

		// A new home-screen start after destroy counts the first activation and first install once
		// each; the earlier preview never counted.
		host.destroy();
		WallpaperHost.start(false);
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|First Time Wallpaper activated|").size());
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP|First Time Install|").size());
	}
}
