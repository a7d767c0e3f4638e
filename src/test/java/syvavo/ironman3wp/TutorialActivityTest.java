/*
 * Tests the four-page tutorial opened from the settings' tutorial preference. setUp builds the
 * settings, clicks the link, builds the tutorial from the intent that click started and idles the
 * looper so the pages exist. Page views come from the fragments the pager's adapter tags, and
 * assertShown checks the current item, page image, lit dot and arrows together. The shared
 * tracker's hits are cleared around each test, and arrow clicks and swipes must log different
 * events.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	static final String RIGHT_ARROW = "event|IRONMAN_STORE_INTERACTION|Click Right Arrow|goto right item|0";
	static final String SWIPE_RIGHT = "event|IRONMAN_STORE_INTERACTION|Swipe Right|goto right item|0";
	static final String SWIPE_LEFT = "event|IRONMAN_STORE_INTERACTION|Swipe Left|goto left item|0";

	/**
	 * The assertions rely on this being the list the settings and tutorial events reach.
	 */
	final List<String> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("UA-00000000-0").hits;
	ActivityController<WallpaperSettings> settings;
	ActivityController<TutorialActivity> tutorial;
	TutorialActivity activity;

	@Before
	public void setUp() {
		// Every clip gets 200 ms and no preparation delay, so the announcer's players can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		hits.clear();
		// Opened as the user does: the tutorial link of the wallpaper settings.
		settings = Robolectric.buildActivity(WallpaperSettings.class).setup();
		Preference link = settings.get().findPreference("pref_tutorial");
		// The listener must report the click as handled.
		assertTrue(link.getOnPreferenceClickListener().onPreferenceClick(link));
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
		activity = tutorial.get();
		// Idling runs the pending fragment work, so the pages exist before the first assertion.
		idle();
	}

	@After
	public void tearDown() {
		settings.destroy();
		hits.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds a page by the tag FragmentPagerAdapter gives its fragments, the pager id and position;
	 * a page never created gives null, and getView then throws.
	 */
	View page(int position) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":" + position).getView();
	}

	/**
	 * Reads, through the drawable's shadow, which drawable resource the image view was given.
	 */
	int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The page shown, its lit dot, and which arrows show. */
	void assertShown(int position, int pageImage) {
		assertEquals(position, activity.pager.getCurrentItem());
		assertEquals(pageImage, image(page(position), R.id.tutorial_image));
		int[] dots = { R.id.tutorial_page_1, R.id.tutorial_page_2, R.id.tutorial_page_3, R.id.tutorial_page_4 };
		// Only the dot at position is pagination_on; the other three must be pagination_off.
		for (int i = 0; i < 4; i++) {
			assertEquals(i == position ? R.drawable.pagination_on : R.drawable.pagination_off, image(activity.getWindow().getDecorView(), dots[i]));
		}
		// The left arrow is INVISIBLE, not GONE, on the first page, and the right arrow on the
		// last.
		assertEquals(position == 0 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.tutorial_arrow_left).getVisibility());
		assertEquals(position == 3 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.tutorial_arrow_right).getVisibility());
	}

	void click(int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	@Test
	public void arrowsWalkTheFourPagesInOrderAndAreNotTrackedAsSwipes() {
		// Opening the tutorial has already logged the settings' tutorial click.
		assertTrue(hits.contains("event|IRONMAN_STORE_INTERACTION|Click Tutorial Button|tutorial|0"));
		assertEquals(4, activity.pager.getAdapter().getCount());
		assertShown(0, R.drawable.tutorial_repulsor);
		hits.clear();

		click(R.id.tutorial_arrow_right);
		assertShown(1, R.drawable.tutorial_clock_widget);
		// An arrow click logs only its arrow event, with no swipe event, though it changes the
		// page too.
		assertEquals(List.of(RIGHT_ARROW), hits);

		click(R.id.tutorial_arrow_right);
		assertShown(2, R.drawable.tutorial_battery);
		click(R.id.tutorial_arrow_right);
		assertShown(3, R.drawable.tutorial_wallpaper);
		// On the last page the right arrow also loses its click listener, so a tap there does
		// nothing.
		assertFalse(activity.findViewById(R.id.tutorial_arrow_right).hasOnClickListeners());

		click(R.id.tutorial_arrow_left);
		assertShown(2, R.drawable.tutorial_battery);
		// Three right arrows and one left arrow, in order, with no swipe hits among them.
		assertEquals(List.of(RIGHT_ARROW, RIGHT_ARROW, RIGHT_ARROW,
				"event|IRONMAN_STORE_INTERACTION|Click Left Arrow|goto left item|0"), hits);
	}

	@Test
	public void swipesAreTrackedAsSwipes() {
		hits.clear();
		// A swipe selects the page through the pager itself, as its touch handling does.
		activity.pager.setCurrentItem(1);
		idle();
		assertShown(1, R.drawable.tutorial_clock_widget);
		activity.pager.setCurrentItem(0);
		idle();
		assertShown(0, R.drawable.tutorial_repulsor);
		// Moving to a higher page logs a right swipe and to a lower page a left swipe.
		assertEquals(List.of(SWIPE_RIGHT, SWIPE_LEFT), hits);

		// Turning the screen rebuilds the pages from their saved arguments.
		activity.pager.setCurrentItem(1);
		// recreate returns a new activity, so the field is refetched; page 1 is kept and its
		// listen button is wired again.
		activity = tutorial.recreate().get();
		idle();
		assertShown(1, R.drawable.tutorial_clock_widget);
		assertTrue(page(1).findViewById(R.id.tutorial_listen).hasOnClickListeners());
	}

	@Test
	public void listenOnTheClockWidgetPagePlaysTheTime() {
		// Only the clock widget page has a listen action.
		assertFalse(page(0).findViewById(R.id.tutorial_listen).hasOnClickListeners());
		hits.clear();
		// The am or pm of now, to match the clip the announcement must contain.
		int amPm = Calendar.getInstance().get(Calendar.AM_PM);
		assertTrue(page(1).findViewById(R.id.tutorial_listen).performClick());
		assertEquals(List.of("event|IRONMAN_STORE_INTERACTION|Click Listen|tutorial clock widget|0"), hits);

		List<String> clips = new ArrayList<String>();
		// Names come from the resource each queued player was created from.
		for (MediaPlayer player : activity.announcer.queue) {
			clips.add(activity.getResources().getResourceEntryName(shadowOf(player).getSourceResId()));
		}
		// The announcer plays at once, and its first queued player is the one playing.
		assertTrue(clips.toString(), activity.announcer.isPlaying() && activity.announcer.queue.get(0).isPlaying());
		// The announcement uses the real time, so the first clip may be now or a quarter form, and
		// any hour clip is accepted.
		assertTrue(clips.toString(), List.of("jarvis_time_now", "jarvis_time_quarter_after", "jarvis_time_quarter_past",
				"jarvis_time_quarter_to").contains(clips.get(0)));
		assertTrue(clips.toString(), clips.stream().anyMatch(c -> c.startsWith("jarvis_time_hour_")));
		assertTrue(clips.toString(), clips.contains(amPm == Calendar.AM ? "jarvis_time_am" : "jarvis_time_pm"));
	}
}
