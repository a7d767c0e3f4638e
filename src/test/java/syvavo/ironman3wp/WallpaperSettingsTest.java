/*
 * Drives the wallpaper settings screen under Robolectric and checks locking, purchases, links,
 * rating and hardware-dependent options. The screen is opened with either the intent a store-icon
 * hit sends or the intent the running wallpaper starts. Each test clears BillingHelper's owned
 * flags and the tracker's recorded hits first. Activities come from build, so tearDown can pause,
 * stop and destroy them before destroying every WallpaperHost. Clicks go through click or choose,
 * and the main looper is idled so that dialogs and posted work settle before assertions read
 * SharedPreferences, the scene or the tracker.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import syvavo.ironman3wp.market.PromoActivity;
import valrarix._engine30.AssetLoader;
import valrarix.market.BillingHelper;
import valrarix.market.Market;

/**
 * Issue 7: the settings screen, opened as StoreIcon and the promo task open it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	/**
	 * The paid preference keys; the tests loop over them and expect each to be locked unless the
	 * matching item is owned.
	 */
	static final List<String> PAID = Arrays.asList("pref_armor", "pref_bg", "pref_sms", "pref_drawbuilding",
			"pref_gmail", "pref_soundscreenon", "pref_soundnotifications", "pref_soundbatterylevel",
			"pref_vibration", "pref_displayfullarmor");

	final Application app = RuntimeEnvironment.getApplication();
	final Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-00000000-0");
	/**
	 * Same file name and mode the settings screen writes, so assertions read exactly what the
	 * clicks saved.
	 */
	final SharedPreferences prefs = app.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE);
	/**
	 * Every controller built in a test is kept here so tearDown can drive it through pause, stop
	 * and destroy; without this, activities from one test would outlive it.
	 */
	final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		// Ownership flags are static, so clearing them here and again in tearDown keeps a purchase
		// in one test from unlocking options in the next.
		BillingHelper.reset();
		// The tracker is fetched from a shared instance, so its hits would pile up across tests;
		// clearing them makes the exact list equality checks hold.
		tracker.hits.clear();
		// Telephony is on by default so pref_sms is present; the hardware test turns it off before
		// opening the screen.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		WallpaperHost.destroyAll();
		BillingHelper.reset();
	}

	/** The intent StoreIcon sends when its icon is hit. */
	Intent storeIconIntent() {
		// AssetLoader gets the application context before the icon is built; the hit then starts
		// an activity that the shadow application records, and that recorded intent is returned.
		AssetLoader.setContext(app);
		new StoreIcon(tracker).onHit(0f, 0f, 1f, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	<T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		// setup runs the activity through create, start, resume and visible, so its preferences
		// are inflated before a test looks them up.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	WallpaperSettings open(Intent intent) {
		WallpaperSettings s = build(WallpaperSettings.class, intent).get();
		// Idling lets whatever the screen posted while starting, such as a dialog or the store
		// launch, run before the caller inspects it.
		idle();
		return s;
	}

	static void idle() {
		// Runs every task now due on the paused main looper; tasks posted with a delay stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void drain() {
		// Empties the recorded started activities so the next getNextStartedActivity sees only
		// what happens after this point.
		shadowOf(app).clearNextStartedActivities();
	}

	static boolean locked(Preference p) {
		// A preference counts as locked when its title ends with the suffix the screen appends;
		// the enabled state is not read.
		return p.getTitle().toString().endsWith("\uD83D\uDD12");
	}

	static void click(WallpaperSettings s, String key) {
		// performClick with the screen runs the preference's own click handling and listeners as a
		// tap does, but does not idle the looper.
		s.findPreference(key).performClick(s.getPreferenceScreen());
	}

	/** Opens a list preference and picks an item, as a finger on its dialog does. */
	static void choose(WallpaperSettings s, String key, int item) {
		click(s, key);
		idle();
		// item is the row index in the list dialog; the background test picks rows 1 and 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The list dismisses itself through its window's next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * button is a DialogInterface BUTTON_ constant; idling afterwards lets the click's handlers
	 * and any dialog or activity they start run.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void unpaidPaidOptionsAreLockedAndOpenTheStoreWhileFreeOnesReachTheRunningWallpaper() {
		// Three frames get the scene running with its StoreIcon, so settings changes have a live
		// scene to reach.
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		// The wallpaper may start an activity on its own at startup; draining it keeps it from
		// being read as the store launch below.
		drain();
		WallpaperSettings s = open(storeIconIntent());
		// Snapshot of every saved preference, used to prove that the locked clicks wrote nothing.
		Map<String, ?> before = prefs.getAll();
		for (String key : PAID) {
			assertTrue(key, locked(s.findPreference(key)));
			click(s, key);
			// Each locked click must start PromoActivity for a result with launch mode 1 and
			// request code 4001, instead of changing the value.
			IntentForResult store = shadowOf(s).getNextStartedActivityForResult();
			assertEquals(key, PromoActivity.class.getName(), store.intent.getComponent().getClassName());
			assertEquals(1, store.intent.getIntExtra("promoactivitylaunchmode", 0));
			assertEquals(4001, store.requestCode);
		}
		// No list dialog appeared for any locked key, including list-type keys such as pref_bg.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, prefs.getAll());

		assertFalse(locked(s.findPreference("pref_settingsicon")) || locked(s.findPreference("pref_usesound")));
		// Before the toggle the scene holds exactly one StoreIcon.
		assertEquals(1, host.scene.entities.countByClass(StoreIcon.class));
		click(s, "pref_settingsicon");
		click(s, "pref_usesound");
		assertFalse(prefs.getBoolean("pref_settingsicon", true) || prefs.getBoolean("pref_usesound", true));
		// The scene only picks up the changes on a frame, hence one frame before checking the icon
		// and the sound flag.
		host.frames(1);
		assertEquals(0, host.scene.entities.countByClass(StoreIcon.class));
		assertFalse(host.scene.renderer.soundEnabled);
		// Only the sound toggle is tracked under this prefix; turning the settings icon off adds
		// no hit here.
		assertEquals(Arrays.asList("Click Suit Audio off|0"), WallpaperHost.hits(tracker, "event|SETTINGS_INTERACTION|Suit Audio Effect Settings|"));
	}

	@Test
	public void ownedWallpaperUnlocksItsOptionsAndABackgroundChangeReachesTheScene() {
		// Owning ironman3_wallpaper unlocks every paid key except pref_armor, as the loop below
		// asserts.
		BillingHelper.setOwned("ironman3_wallpaper", true);
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		WallpaperSettings s = open(storeIconIntent());
		for (String key : PAID)
			assertEquals(key, key.equals("pref_armor"), locked(s.findPreference(key)));
		// item takes the values 1 and then 3; row 1 stores bg_day and row 3 stores bg_night.
		for (int item = 1; item <= 3; item += 2) {
			choose(s, "pref_bg", item);
			String bg = item == 1 ? "bg_day" : "bg_night";
			assertEquals(bg, prefs.getString("pref_bg", null));
			// One frame lets the scene read the new background before its name is compared.
			host.frames(1);
			assertEquals(bg, host.scene.backgroundName);
		}
		assertEquals(Arrays.asList("Background: bg_day|0", "Background: bg_night|0"),
				WallpaperHost.hits(tracker, "event|SETTINGS_INTERACTION|Background Time of day|"));

		// Unlock-all owns every flag: the armor opens and the store link goes.
		assertTrue(s.findPreference("pref_moreironman") != null);
		BillingHelper.setOwned("ironman3_unlock_all", true);
		// refreshInventory re-reads ownership and the idle lets the screen rebuild: after
		// unlock-all, the armor list unlocks and the store-link preference is removed.
		Market.refreshInventory(s);
		idle();
		assertFalse(locked(s.findPreference("pref_armor")));
		assertNull(s.findPreference("pref_moreironman"));
	}

	@Test
	public void promoTaskStartOpensTheStoreOnceAndAWallpaperBoughtThereComesBackChecked() {
		// With nothing owned, the started wallpaper launches WallpaperSettings itself with the
		// promo extra set; that recorded intent is reused below.
		WallpaperHost.start(false).frames(3);
		Intent promoStart = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperSettings.class.getName(), promoStart.getComponent().getClassName());
		assertTrue(promoStart.getBooleanExtra("wallpapersettingslaunchpromoactivity", false));
		drain();
		// Built without open because the store launch happens during creation; drain already
		// removed the wallpaper's own start from the record.
		ActivityController<WallpaperSettings> c = build(WallpaperSettings.class, promoStart);
		idle();
		IntentForResult store = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(PromoActivity.class.getName(), store.intent.getComponent().getClassName());
		assertEquals(1, store.intent.getIntExtra("promoactivitylaunchmode", 0));
		assertEquals(4001, store.requestCode);
		drain();
		// Recreating the activity must not launch the store a second time, so the launch happens
		// once only, even across recreation.
		c.recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		assertNull(shadowOf(app).getNextStartedActivity());

		WallpaperSettings s = c.get();
		assertTrue(locked(s.findPreference("pref_gmail")));
		BillingHelper.setOwned("ironman3_wallpaper", true);
		// Ownership is set, PromoActivity runs with the store intent, and RESULT_OK is then
		// delivered back; every paid checkbox must come back unlocked and checked.
		build(PromoActivity.class, store.intent);
		idle();
		shadowOf(s).receiveResult(store.intent, Activity.RESULT_OK, null);
		for (String key : PAID)
			if (s.findPreference(key) instanceof CheckBoxPreference) {
				assertFalse(key, locked(s.findPreference(key)));
				assertTrue(key, ((CheckBoxPreference) s.findPreference(key)).isChecked());
			}
	}

	@Test
	public void linksShareTeachListMoreAppsAndTrackEachRateAnswer() {
		// The same intent is kept so the screen can be reopened later to see whether the rate
		// dialog returns.
		Intent intent = storeIconIntent();
		WallpaperSettings s = open(intent);
		click(s, "pref_share");
		// Share goes through a chooser; its title and the wrapped intent's subject and text all
		// come from string resources.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(s.getString(R.string.share_selectservice), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(s.getString(R.string.share_sharesubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(s.getString(R.string.share_sharebody), share.getStringExtra(Intent.EXTRA_TEXT));

		click(s, "pref_tutorial");
		assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(s, "pref_moreapps");
		// More apps opens a market search URI and records one hit under its own label.
		assertEquals("market://search?q=pub:Syvavo", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("Click More Apps from Northwind Games|0"),
				WallpaperHost.hits(tracker, "event|SETTINGS_INTERACTION|Google Play Search Northwind Games|"));

		// Remind later brings the dialog back when the settings open again; no thanks does not.
		click(s, "pref_rate");
		// Neutral is remind later, negative is no thanks and positive is rate, matching the order
		// of the three tracked labels at the end.
		answer(DialogInterface.BUTTON_NEUTRAL);
		s = open(intent);
		// After remind later, reopening the screen brings the dialog up without a click.
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(reminder.isShowing());
		answer(DialogInterface.BUTTON_NEGATIVE);
		s = open(intent);
		// After no thanks, a reopen shows no dialog and starts no activity.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		click(s, "pref_rate");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Rating opens the app's own market details page.
		assertEquals("market://details?id=syvavo.ironman3wp", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("remind later|0", "no thanks|0", "rate|0"), WallpaperHost.hits(tracker, "event|SETTINGS_INTERACTION|Rate|"));
	}

	@Test
	public void backOnTheDefaultArmorFullArmorLocksAndUnchecksAndMissingHardwareHidesItsOptions() {
		// Owning only ironman3_wallpaper2 leaves full armor locked until a non-default armor is
		// chosen.
		BillingHelper.setOwned("ironman3_wallpaper2", true);
		// Without a vibrator and without telephony, the screen removes pref_vibration and
		// pref_sms, so findPreference returns null for both.
		shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		WallpaperSettings s = open(storeIconIntent());
		assertNull(s.findPreference("pref_vibration"));
		assertNull(s.findPreference("pref_sms"));

		CheckBoxPreference full = (CheckBoxPreference) s.findPreference("pref_displayfullarmor");
		assertTrue(locked(full));
		// Row 1 of the armor list stores ironpatriot and unlocks full armor; row 0 goes back to
		// the default, which relocks it and clears both the checkbox and the saved flag.
		choose(s, "pref_armor", 1);
		assertEquals("ironpatriot", prefs.getString("pref_armor", null));
		assertFalse(locked(full));
		click(s, "pref_displayfullarmor");
		assertTrue(prefs.getBoolean("pref_displayfullarmor", false));
		choose(s, "pref_armor", 0);
		assertTrue(locked(full));
		assertFalse(full.isChecked() || prefs.getBoolean("pref_displayfullarmor", true));
		// Exactly one screen view is tracked across all these changes.
		assertEquals(Arrays.asList("Premium Iron Man Scene Shown"), WallpaperHost.hits(tracker, "view|"));
	}
}
