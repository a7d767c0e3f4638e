package syvavo.ironman3wp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.Calendar;

/**
 * The tutorial: four pages in a pager (repulsor, clock widget, battery, wallpaper) with dots and
 * arrows that follow the current page.
 */
public class TutorialActivity extends FragmentActivity {

	Tracker           tracker;
	ViewPager         pager;
	/** Set by an arrow click so that the page change it makes is not also logged as a swipe. */
	boolean           arrowClicked = false;
	/** The current page; PageChangeListener compares a new page with it to tell the swipe's direction. */
	int               currentPage = 0;
	JarvisAnnouncer   announcer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		announcer = new JarvisAnnouncer(this);

		TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		adapter.addPage(0);
		adapter.addPage(1);
		adapter.addPage(2);
		adapter.addPage(3);

		pager = (ViewPager) findViewById(R.id.tutorial_pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		updatePagination();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the players of a sample still speaking.
		announcer.reset();
		super.onDestroy();
	}

	/**
	 * Brings the dots and arrows up to date with the pager. Safe to run on every page change.
	 */
	void updatePagination() {
		runOnUiThread(new PaginationUpdater(this));
	}

	/**
	 * The listen button of the clock widget page: plays the current time as the clock widget
	 * speaks it with its default 12-hour setting.
	 */
	void playClockSample() {
		tracker.sendEvent("IRONMAN_STORE_INTERACTION", "Click Listen", "tutorial clock widget", 0L);
		announcer.speakTime(Calendar.getInstance(), false);
	}
}
