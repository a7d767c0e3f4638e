/*
 * Robolectric tests of the launcher activity: each builds it with the live-wallpaper system
 * feature on or off, clicks its buttons and reads the intent each click starts. They check the
 * description text, the picker intent naming this package's wallpaper service, the two store
 * intents, and that close finishes the activity; landscape must hold all four buttons, and a
 * device without live wallpapers only the close button.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import valrarix._engine30.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class HowtoLauncherTest {

	/**
	 * The feature is set before the activity is built, since setup() runs its creation, start and
	 * resume, and the layout is chosen then.
	 */
	static Activity launch(boolean liveWallpapers) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, liveWallpapers);
		return Robolectric.buildActivity(HowtoLauncher.class).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each click's intent is
	 * read once, and it is null if the click started nothing.
	 */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buttonsCloseAndStartTheWallpaperAndStoreIntents() {
		Activity activity = launch(true);
		TextView text = (TextView) activity.findViewById(ViewIds.howto_description);
		assertEquals(activity.getString(R.string.howto_text1), text.getText().toString());

		Intent takeMe = click(activity, ViewIds.button_takeme);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, takeMe.getAction());
		assertEquals(new ComponentName("syvavo.ironman3wp", "syvavo.ironman3wp.WallpaperService"),
				takeMe.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		Intent upgrade = click(activity, ViewIds.button_upgrade);
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertTrue((upgrade.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("market://details?id=syvavo.ironman3wp", upgrade.getDataString());
		assertEquals("market://search?q=pub:" + activity.getString(R.string.app_publisher),
				click(activity, ViewIds.button_otherproducts).getDataString());

		click(activity, ViewIds.button_close);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheFourButtons() {
		Activity activity = launch(true);
		for (int id : new int[] {ViewIds.button_takeme, ViewIds.button_upgrade, ViewIds.button_otherproducts, ViewIds.button_close})
			assertNotNull(activity.findViewById(id));
	}

	@Test
	public void withoutLiveWallpapersOnlyCloseShows() {
		Activity activity = launch(false);
		// Without the feature these buttons are absent from the view tree, not merely hidden:
		// findViewById returns null.
		assertNull(activity.findViewById(ViewIds.button_takeme));
		assertNull(activity.findViewById(ViewIds.button_upgrade));
		click(activity, ViewIds.button_close);
		assertTrue(activity.isFinishing());
	}
}
