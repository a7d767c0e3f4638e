/*
 * Places clock widgets through WidgetHost and sets them up through
 * ClockAppWidgetConfigurationActivity. The tests check the time display, the weather text, the
 * spoken clips and the store lock. In setUp, RandomUtil.random is replaced with a generator whose
 * nextFloat always returns 0.9; tearDown restores it, destroys the host and clears ownership. add
 * places a widget and gives its service weather, configure and ok complete the setup, clips
 * returns what was spoken, and finishSpeech lets the next utterance start. Time checks accept the
 * time read either before or after the action, so a minute changing in between does not fail them.
 */
package syvavo.ironman3wp.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import syvavo.ironman3wp.R;
import syvavo.ironman3wp.market.PromoActivity;
import valrarix._engine30.RandomUtil;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.weather.WeatherInfo;
import valrarix.market.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class ClockAppWidgetTest {
	WidgetHost host = new WidgetHost();
	/**
	 * Keeps the generator in place before setUp swaps it, so tearDown can put it back.
	 */
	Random random = RandomUtil.random;

	@Before
	public void setUp() {
		// Every coin flip comes up false: the time is said plainly, with no special-day phrase.
		RandomUtil.random = new Random() {
			@Override
			public float nextFloat() {
				return 0.9f;
			}
		};
	}

	@After
	public void tearDown() {
		host.destroy();
		RandomUtil.random = random;
		BillingHelper.reset();
	}

	/** Clicks a preference in the screen's list, as a tap on its row does. */
	static void clickPreference(PreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		// Finds the row that holds the preference and clicks it through the list view, which runs
		// the preference's own click path; a key with no row clicks nothing.
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference)
				activity.getListView().performItemClick(null, i, i);
		WidgetHost.idle();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String now(String pattern, Date at) {
		// The English locale keeps the am/pm marker as AM or PM, which lowercased matches the clip
		// names.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(at);
	}

	/** The widget shows the time now, read just before or after; 12-hour shows AM or PM beside it. */
	static void assertShowsTime(View view, Date before, boolean twentyFourHour) {
		// The time is read from the content description; for example, 15:05 expects 15:05 on a
		// 24-hour clock and 3:05 on a 12-hour clock.
		String shown = view.findViewById(R.id.appwidget_clock_time).getContentDescription().toString();
		String pattern = twentyFourHour ? "HH:mm" : "h:mm";
		assertTrue(shown, shown.equals(now(pattern, before)) || shown.equals(now(pattern, new Date())));
		assertEquals(twentyFourHour ? View.GONE : View.VISIBLE, view.findViewById(R.id.appwidget_clock_ampm).getVisibility());
	}

	/** Places a clock, which shows no weather until the service holds some. */
	int add() {
		int id = host.add(ClockAppWidgetProvider.class, R.layout.appwidget_clock);
		// The weather text stays empty until setWeather runs; the two temperatures feed the
		// Fahrenheit and Celsius checks.
		assertEquals("", text(host.view(id), R.id.appwidget_clock_weather));
		WeatherInfo weather = new WeatherInfo();
		weather.temperatureFahrenheit = 72;
		weather.temperatureCelsius = 22;
		host.service(ClockAppWidgetService.class).setWeather(weather);
		return id;
	}

	void topOfTheHour(int id) {
		ClockAppWidgetService service = host.service(ClockAppWidgetService.class);
		Calendar time = Calendar.getInstance();
		// 15:00:00 on a fixed day, so onMinute sees the top of the hour, and with announce-hour on
		// it speaks hour 3 and pm.
		time.set(2024, Calendar.MARCH, 5, 15, 0, 0);
		((ClockAppWidget) service.getWidget(id)).onMinute(service, time);
	}

	@Test
	public void unpaidClockIsLockedThenShowsTheTimeAndSpeaks() {
		int id = add();
		ClockAppWidgetConfigurationActivity activity = host.configure(ClockAppWidgetConfigurationActivity.class, id);

		// Locked: a click opens the store at the clock widget page and changes nothing.
		clickPreference(activity, "pref_appwidget_clock_24hour");
		assertFalse(((UpsellCheckBoxPreference) activity.findPreference("pref_appwidget_clock_24hour")).isChecked());
		// The locked click opens the store for a result with launch mode 2 and request code 4001.
		ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PromoActivity.class.getName(), promo.intent.getComponent().getClassName());
		assertEquals(2, promo.intent.getIntExtra("promoactivitylaunchmode", 0));
		assertEquals(4001, promo.requestCode);

		assertNotNull(host.service(ClockAppWidgetService.class).getClockFont());
		Date before = new Date();
		// ok finishes configuration: the result carries the widget id, the widget shows the time,
		// and its activation clip is spoken once.
		host.ok(activity);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertShowsTime(host.view(id), before, false);
		// Fahrenheit is the default unit, so 72 is shown.
		assertEquals("72\u00B0F", text(host.view(id), R.id.appwidget_clock_weather));
		assertEquals(Arrays.asList("jarvis_clock_widget_active"), host.clips());
		host.finishSpeech();

		// A click on the clock says the time: now, the hour, the minutes (none on the hour), am or pm.
		before = new Date();
		host.click(id, R.id.appwidget_clock_time);
		String clips = String.join(" ", host.clips());
		boolean matched = false;
		// Builds the expected clip chain for either time; pattern m gives minutes without a
		// leading zero, so the value 0 means on the hour and the minute clip is left out.
		for (Date at : new Date[] { before, new Date() })
			matched |= clips.equals("jarvis_time_now jarvis_time_hour_" + now("h", at)
					+ (now("m", at).equals("0") ? "" : " jarvis_time_min_" + now("m", at)) + " jarvis_time_" + now("a", at).toLowerCase());
		assertTrue(clips, matched);
		host.finishSpeech();

		// Announce-hour is on by default.
		topOfTheHour(id);
		// Announce-hour is on by default; at 3 PM it speaks now, hour 3 and pm, with no minute
		// clip.
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_hour_3", "jarvis_time_pm"), host.clips());
	}

	@Test
	public void ownedClockTakes24HourCelsiusAndAnnounceHourOff() {
		BillingHelper.setOwned("ironman3_widget_clock", true);
		int id = add();
		ClockAppWidgetConfigurationActivity activity = host.configure(ClockAppWidgetConfigurationActivity.class, id);
		// The clock is owned, so each click toggles its setting and none of them starts a store
		// activity.
		clickPreference(activity, "pref_appwidget_clock_24hour");
		clickPreference(activity, "pref_appwidget_clock_usecelsius");
		clickPreference(activity, "pref_appwidget_clock_announcehour");
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Date before = new Date();
		host.ok(activity);
		assertShowsTime(host.view(id), before, true);
		assertEquals("22\u00B0C", text(host.view(id), R.id.appwidget_clock_weather));
		host.finishSpeech();
		// Empties the clips first, so the empty list after the top of the hour proves that
		// announce-hour is off.
		host.clips();
		topOfTheHour(id);
		assertEquals(Collections.emptyList(), host.clips());

		// The config button opens the settings screen again with the widget's settings.
		host.click(id, R.id.appwidget_clock_config);
		// The config intent carries the widget id and the saved settings as extras.
		Intent settings = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ClockAppWidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(settings.getBooleanExtra("appwidgetclock24hour", false));
		assertFalse(settings.getBooleanExtra("appwidgetclockannouncehour", true));
	}
}
