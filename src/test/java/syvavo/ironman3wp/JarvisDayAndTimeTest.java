/*
 * Tests the announcer's holiday rules and time phrases. setUp swaps RandomUtil's shared Random for
 * one whose nextFloat returns the coin field, so a test chooses the phrasing, and tearDown
 * restores the old one. holidays asks every holiday predicate about one date; timePhrase queues an
 * announcement and names the clips queued.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import valrarix._engine30.RandomUtil;

@RunWith(RobolectricTestRunner.class)
public class JarvisDayAndTimeTest {
	JarvisAnnouncer jarvis;
	Random random;
	float coin;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		jarvis = new JarvisAnnouncer(RuntimeEnvironment.getApplication());
		random = RandomUtil.random;
		// Only nextFloat is overridden; other Random methods behave as usual, so only code drawing
		// floats follows the coin.
		RandomUtil.random = new Random() {
			@Override
			public float nextFloat() {
				return coin;
			}
		};
	}

	@After
	public void tearDown() {
		RandomUtil.random = random;
	}

	/**
	 * clear() zeroes seconds, milliseconds and every other field first, so equal arguments give
	 * equal times; month is zero-based, like the Calendar constants.
	 */
	static Calendar day(int year, int month, int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(year, month, day, hour, minute);
		return time;
	}

	/** Which of Easter, Thanksgiving, Mother's Day, Father's Day, Hanukkah and Ramadan the date is. */
	String holidays(int year, int month, int date, int hour) {
		// Minute is fixed at 30, and day, weekday and month are read back from the calendar, so
		// the predicates see normalised values.
		Calendar t = day(year, month, date, hour, 30);
		int d = t.get(Calendar.DAY_OF_MONTH), w = t.get(Calendar.DAY_OF_WEEK), m = t.get(Calendar.MONTH);
		// Each matching predicate adds its word, so a date matching two would show both, and an
		// empty string means none matched.
		return (jarvis.isEaster(d, w, m, year) ? "easter " : "") + (jarvis.isThanksgiving(d, w, m) ? "thanksgiving " : "")
				+ (jarvis.isMothersDay(d, w, m) ? "mothers " : "") + (jarvis.isFathersDay(d, w, m) ? "fathers " : "")
				+ (jarvis.isHanukkah(t) ? "hanukkah" : "") + (jarvis.isRamadan(t) ? "ramadan" : "");
	}

	List<String> timePhrase(int hour, int minute, boolean twentyFourHour) {
		// Cleared first so only this announcement's players are named; the date stays fixed and
		// only hour and minute vary.
		jarvis.queue.clear();
		jarvis.queueTimeAnnouncement(day(2024, Calendar.MARCH, 5, hour, minute), twentyFourHour, false);
		List<String> names = new ArrayList<String>();
		for (MediaPlayer player : jarvis.queue)
			names.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(player).getSourceResId()));
		return names;
	}

	@Test
	public void dayRules() {
		assertEquals("easter ", holidays(2024, Calendar.MARCH, 31, 9));
		assertEquals("easter ", holidays(2025, Calendar.APRIL, 20, 9));
		assertEquals("", holidays(2024, Calendar.APRIL, 7, 9));
		assertEquals("thanksgiving ", holidays(2024, Calendar.NOVEMBER, 28, 9));
		assertEquals("", holidays(2024, Calendar.NOVEMBER, 21, 9));
		assertEquals("mothers ", holidays(2024, Calendar.MAY, 12, 9));
		assertEquals("", holidays(2024, Calendar.MAY, 5, 9));
		assertEquals("fathers ", holidays(2024, Calendar.JUNE, 16, 9));
		assertEquals("", holidays(2024, Calendar.JUNE, 23, 9));
		// Hanukkah begins on 25 Kislev: 26 December 2024.
		assertEquals("hanukkah", holidays(2024, Calendar.DECEMBER, 26, 9));
		assertEquals("hanukkah", holidays(2024, Calendar.DECEMBER, 26, 21));
		assertEquals("", holidays(2024, Calendar.DECEMBER, 25, 21));
		assertEquals("", holidays(2024, Calendar.DECEMBER, 27, 9));
		// Ramadan begins on 1 Ramadan: 18 February 2026.
		assertEquals("ramadan", holidays(2026, Calendar.FEBRUARY, 18, 9));
		assertEquals("", holidays(2026, Calendar.FEBRUARY, 19, 9));
	}

	@Test
	public void timePhrasesFor12And24HourClocks() {
		// At 0.9 the plain phrasing is used: 15:07 on a 12-hour clock becomes hour 3, minute 7,
		// pm, and 0:00 becomes hour 12, am.
		coin = 0.9f;
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_hour_3", "jarvis_time_min_7", "jarvis_time_pm"), timePhrase(15, 7, false));
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_hour_12", "jarvis_time_am"), timePhrase(0, 0, false));
		// On a 24-hour clock a whole hour is one clip, midnight as 2400, while 13:45 is hour and
		// minutes with no am or pm.
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_2400"), timePhrase(0, 0, true));
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_0900"), timePhrase(9, 0, true));
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_hour_13", "jarvis_time_min_45"), timePhrase(13, 45, true));
		// On the other coin side, 12-hour quarters and last minutes are said against the nearest hour.
		coin = 0.1f;
		// 12:45 becomes quarter to 1 pm with no leading now clip; 23:55 becomes five of 12 and is
		// still marked pm.
		assertEquals(Arrays.asList("jarvis_time_quarter_to", "jarvis_time_hour_1", "jarvis_time_pm"), timePhrase(12, 45, false));
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_five_of", "jarvis_time_hour_12", "jarvis_time_pm"), timePhrase(23, 55, false));
		// The 24-hour phrasing does not change with the coin.
		assertEquals(Arrays.asList("jarvis_time_now", "jarvis_time_hour_13", "jarvis_time_min_45"), timePhrase(13, 45, true));
	}
}
