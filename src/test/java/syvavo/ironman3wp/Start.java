/*
 * One Robolectric test with no assertions that prints each part's output in turn. Qualifiers
 * switch to land for the second launcher build and back to port, so later steps run in portrait.
 * The weather server's port, chosen by passing 0, is written into WallpaperPrefs before the
 * widgets are added, and the finally block stops the server even when a widget step throws.
 */
package syvavo.ironman3wp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import syvavo.ironman3wp.appwidget.ClockAppWidgetConfigurationActivity;
import syvavo.ironman3wp.appwidget.ClockAppWidgetProvider;
import syvavo.ironman3wp.appwidget.ClockAppWidgetService;
import syvavo.ironman3wp.appwidget.StickerAppWidgetConfigurationActivity;
import syvavo.ironman3wp.appwidget.StickerAppWidgetProvider;
import syvavo.ironman3wp.appwidget.WidgetHost;
import valrarix._syvavo.feed.FeedFetcher;
import weatherserver.WeatherServer;

/**
 * The start harness: Robolectric is this app's host here, so this does the host's part and no
 * more. It gives the device live wallpapers, launches the manifest's launcher activity and prints
 * what its screen shows; starts the wallpaper service, runs its engine for some frames and prints
 * what the scene holds; starts the weather stand-in on loopback and adds a clock widget and a
 * sticker widget, printing their views. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
		System.out.println("== Launcher, portrait");
		print(Robolectric.buildActivity(HowtoLauncher.class).setup().get());
		// setQualifiers changes the configuration for activities built afterwards, which is why
		// the second build shows the landscape layout.
		RuntimeEnvironment.setQualifiers("land");
		System.out.println("== Launcher, landscape");
		print(Robolectric.buildActivity(HowtoLauncher.class).setup().get());
		RuntimeEnvironment.setQualifiers("port");

		System.out.println("== Wallpaper");
		// Thirty frames, a scroll a quarter across, a tap at 240,400 (the centre of the 480 by 800
		// surface), then thirty more.
		WallpaperHost wallpaper = WallpaperHost.start(false).frames(30).offsets(0.25f, 0f).tap(240, 400).frames(30);
		IronManWallpaper scene = wallpaper.scene;
		System.out.println("  wallpaper purchased: " + scene.interactive + ", full armor: " + scene.fullArmor
				+ ", armor: " + scene.armorName + ", background: " + scene.backgroundName);
		System.out.println("  camera at " + scene.planeTransform.getPosition() + " looking at "
				+ scene.planeTransform.getTarget());
		System.out.println("  sound clips made: " + wallpaper.clips());
		System.out.println("  analytics: " + scene.tracker.hits);
		// Destroyed before the widget steps, so no wallpaper service stays running while they
		// print.
		wallpaper.destroy();

		WeatherServer server = WeatherServer.start(new File("stubs/weatherserver/weather.json"), 0);
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE)
					.edit().putString(FeedFetcher.PREF_WEATHER_URL, "http://127.0.0.1:" + server.getPort() + "/weather").commit();
			WidgetHost widgets = new WidgetHost();
			int clock = widgets.addConfigured(ClockAppWidgetProvider.class, R.layout.appwidget_clock,
					ClockAppWidgetConfigurationActivity.class);
			// Waits up to 300 rounds of 10 ms, about three seconds, for the clock service to hold
			// weather, idling the widget host each round; it prints even if no weather arrived.
			for (int i = 0; i < 300 && ((ClockAppWidgetService) widgets.service(ClockAppWidgetService.class)).getWeather() == null; i++) {
				Thread.sleep(10);
				WidgetHost.idle();
			}
			System.out.println("== Clock widget");
			// (?m) makes ^ match after every newline, so each line of the description gets two
			// leading spaces.
			System.out.print(widgets.describe(clock).replaceAll("(?m)^", "  "));
			int sticker = widgets.addConfigured(StickerAppWidgetProvider.class, R.layout.appwidget_sticker,
					StickerAppWidgetConfigurationActivity.class);
			System.out.println("== Sticker widget");
			System.out.print(widgets.describe(sticker).replaceAll("(?m)^", "  "));
		} finally {
			server.stop();
		}
	}

	/**
	 * Starts from the decor view so the whole window is walked.
	 */
	static void print(Activity activity) {
		print(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Depth first; a view that isn't VISIBLE is skipped with all its children. Button is tested
	 * before TextView because it is itself a TextView, empty texts print nothing, and children
	 * keep the same indent, so the output is flat.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof Button)
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
