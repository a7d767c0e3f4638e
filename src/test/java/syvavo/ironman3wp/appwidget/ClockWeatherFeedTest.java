/*
 * Drives the weather feed from a local HTTP server to placed clock widgets. setUp writes a JSON
 * file and serves it on a loopback port. It then registers this test as a feed listener and
 * replaces RandomUtil.random with one whose nextFloat always returns coin, which fixes each spoken
 * weather choice. The test changes the file, moves the main looper ten minutes ahead to run the
 * next poll, and waits for onWidgetUpdate or onWidgetError to record a bundle. tearDown undoes
 * every piece of static or shared state: the listener, services, server, file, Random and billing
 * ownership.
 */
package syvavo.ironman3wp.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import syvavo.ironman3wp.R;
import valrarix._engine30.RandomUtil;
import valrarix._syvavo.feed.FeedClient;
import valrarix._syvavo.feed.FeedFetcher;
import valrarix._syvavo.feed.FeedListener;
import valrarix.market.BillingHelper;
import weatherserver.WeatherServer;

/**
 * Feed 3 against the weather server stand-in serving a temp file on a free loopback port, with
 * clock widgets placed: one in °F (unpaid), one in °C (a paid option).
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWeatherFeedTest implements FeedListener {
	WidgetHost host;
	File data;
	WeatherServer server;
	Random random;
	/**
	 * Returned by every nextFloat of the replaced Random; tapWeather sets it before a click, and
	 * the test shows 0.1f picking the condition clip and 0.9f the degrees and unit clips.
	 */
	float coin;
	/**
	 * Filled only by the listener callbacks and never cleared, so awaitFeed counts are cumulative
	 * across the test (1, then 2, then 3 updates).
	 */
	final List<Bundle> updates = new ArrayList<>(), errors = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		data = File.createTempFile("weather", ".json");
		// The file has content before the server starts, so the fetch made when the first widget's
		// service starts finds weather.
		serve("rain", 59, 15);
		host = new WidgetHost();
		startServer();
		// Registered before any widget is placed, so the first fetch, made as the service starts,
		// is already heard.
		FeedClient.addListener(host.app, this);
		// The original Random is kept so tearDown can put it back; RandomUtil.random is static and
		// would otherwise leak into later tests.
		random = RandomUtil.random;
		RandomUtil.random = new Random() {
			@Override
			public float nextFloat() {
				return coin;
			}
		};
	}

	@After
	public void tearDown() {
		FeedClient.removeListener(host.app, this);
		host.destroy();
		server.stop();
		data.delete();
		RandomUtil.random = random;
		BillingHelper.reset();
	}

	/** Starts the stand-in on a free loopback port and points the feed's URL setting at it. */
	void startServer() throws Exception {
		// Port 0 lets the server choose a free port, which is why the URL can only be written
		// after start, from getPort.
		server = WeatherServer.start(data, 0);
		// Each restart may get a different port, so every call rewrites the stored URL.
		host.app.getSharedPreferences("WallpaperPrefs", 0).edit()
				.putString(FeedFetcher.PREF_WEATHER_URL, "http://127.0.0.1:" + server.getPort() + "/weather").commit();
	}

	void serve(String condition, int fahrenheit, int celsius) throws Exception {
		// serve("rain", 59, 15) writes
		// {"condition":"rain","conditionUnavailable":false,"temperatureFahrenheit":59,"temperatureCelsius":15}.
		Files.write(data.toPath(), String.format("{\"condition\":\"%s\",\"conditionUnavailable\":false,"
				+ "\"temperatureFahrenheit\":%d,\"temperatureCelsius\":%d}", condition, fahrenheit, celsius).getBytes("UTF-8"));
	}

	/** Waits for the fetch on its thread to reach the listeners. */
	void awaitFeed(List<Bundle> calls, int count) throws Exception {
		// Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
		// callbacks posted from the fetch thread get delivered. The assert then needs the exact
		// count, so an extra callback fails too.
		for (int i = 0; i < 1000 && calls.size() < count; i++) {
			Thread.sleep(10);
			WidgetHost.idle();
		}
		assertEquals(count, calls.size());
	}

	void nextPoll() {
		// Moving the main looper clock ten minutes ahead runs whatever poll is scheduled within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);
	}

	String weather(int id) {
		return ((TextView) host.view(id).findViewById(R.id.appwidget_clock_weather)).getText().toString();
	}

	/** Taps the weather with every coin flip coming up as given, and returns the clips spoken. */
	List<String> tapWeather(int id, float flip) {
		// Earlier clips are let to finish and then drained by clips(), so the list returned below
		// holds only what this tap played.
		host.finishSpeech();
		host.clips();
		coin = flip;
		host.click(id, R.id.appwidget_clock_weather);
		return host.clips();
	}

	@Test
	public void widgetsShowAndSpeakTheServedWeatherAndKeepWorkingWhenTheServerStops() throws Exception {
		// Placed while nothing is owned, so this widget keeps Fahrenheit; ownership is set next so
		// the Celsius preference is accepted on the second widget.
		int fahrenheit = host.addConfigured(ClockAppWidgetProvider.class, R.layout.appwidget_clock, ClockAppWidgetConfigurationActivity.class);
		BillingHelper.setOwned("ironman3_widget_clock", true);
		int celsius = host.add(ClockAppWidgetProvider.class, R.layout.appwidget_clock);
		ClockAppWidgetConfigurationActivity settings = host.configure(ClockAppWidgetConfigurationActivity.class, celsius);
		ClockAppWidgetTest.clickPreference(settings, "pref_appwidget_clock_usecelsius");
		host.ok(settings);

		// Fetched when the service starts; the later starts leave the poll as it is.
		awaitFeed(updates, 1);
		assertEquals("rain 59\u00B0F", weather(fahrenheit));
		assertEquals("rain 15\u00B0C", weather(celsius));
		// The same weather gives different clips by coin: 0.1f speaks the condition, 0.9f speaks
		// degrees and then the unit.
		assertEquals(Arrays.asList("jarvis_weather_rain"), tapWeather(fahrenheit, 0.1f));
		assertEquals(Arrays.asList("jarvis_degrees_15", "jarvis_degrees_c"), tapWeather(celsius, 0.9f));

		// The file changed: the next poll, ten minutes on, shows it.
		serve("snow", 25, -4);
		nextPoll();
		awaitFeed(updates, 2);
		assertEquals("snow 25\u00B0F", weather(fahrenheit));
		assertEquals("snow -4\u00B0C", weather(celsius));
		assertEquals(Arrays.asList("jarvis_weather_snow"), tapWeather(celsius, 0.1f));

		// Server stopped: one try and three retries fail before the listeners hear of the error.
		server.stop();
		// Clearing the log first means only the attempts of this poll are counted below.
		ShadowLog.clear();
		nextPoll();
		awaitFeed(errors, 1);
		assertEquals(2, updates.size());
		// Each failed attempt leaves one WARN entry under the FeedClient tag.
		int tries = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FeedClient"))
			tries += item.type == Log.WARN ? 1 : 0;
		assertEquals(4, tries);
		// The error text is passed as the message so a failure shows what the error actually was.
		assertTrue(errors.get(0).getString(FeedClient.EXTRA_ERROR), errors.get(0).getString(FeedClient.EXTRA_ERROR).contains("Connect"));

		// The widgets keep the last weather and still speak it; polling goes on and picks the server up again.
		assertEquals("snow 25\u00B0F", weather(fahrenheit));
		assertEquals(Arrays.asList("jarvis_degrees_25", "jarvis_degrees_f"), tapWeather(fahrenheit, 0.9f));
		// The file is written after the restart; the next poll reads it through the URL that
		// startServer just rewrote.
		startServer();
		serve("sunny", 80, 27);
		nextPoll();
		awaitFeed(updates, 3);
		assertEquals("sunny 80\u00B0F", weather(fahrenheit));
		assertEquals("sunny 27\u00B0C", weather(celsius));
	}

	@Override
	public void onWidgetNotice(int feedId, Bundle noticeBundle) {
	}

	@Override
	public void onWidgetCommand(int feedId, Bundle commandBundle) {
	}

	@Override
	public void onWidgetUpdate(int feedId, Bundle updateBundle) {
		// Asserting inside the callback makes any bundle from a feed other than 3 fail the test.
		assertEquals(3, feedId);
		updates.add(updateBundle);
	}

	@Override
	public void onWidgetError(int feedId, Bundle errorBundle) {
		assertEquals(3, feedId);
		errors.add(errorBundle);
	}
}
