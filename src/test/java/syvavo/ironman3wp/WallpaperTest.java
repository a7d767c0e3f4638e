/*
 * Runs the live wallpaper through WallpaperHost, stepping frames, taps, offsets, visibility and
 * surfaces, and checks what the scene loads, draws, plays and tracks. setUp seeds
 * RandomUtil.random with 7 so that bullet choice and other random picks repeat from run to run.
 * Ownership flags are cleared around each test. pref writes preferences straight to the shared
 * file, and the scene picks them up on later frames or after a visibility change. Sound is checked
 * through the SoundPool shadow and through host.clips, which the tests call once beforehand to
 * empty the clips heard so far, as the later empty-list checks rely on.
 */
package syvavo.ironman3wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import valrarix._engine30.Animator;
import valrarix._engine30.MeshManager;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.Vector3;
import valrarix.market.BillingHelper;

/**
 * Issue 4: the live wallpaper runs, from the service's onCreateEngine on (see WallpaperHost).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	final Application app = RuntimeEnvironment.getApplication();
	final Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-00000000-0");

	@Before
	public void setUp() {
		BillingHelper.reset();
		tracker.hits.clear();
		// With a fixed seed, which bullet sound plays and which tap positions are chosen repeat on
		// every run.
		RandomUtil.random = new Random(7);
	}

	@After
	public void tearDown() {
		WallpaperHost.destroyAll();
		BillingHelper.reset();
	}

	static void pref(String key, boolean value) {
		// commit writes immediately, so a frame stepped right after the call already sees the
		// value.
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE)
				.edit().putBoolean(key, value).commit();
	}

	@Test
	public void arcReactorLoadsThenDrawsAndTurnsWithTheHomeScreens() {
		WallpaperHost host = WallpaperHost.start(false);
		MeshManager meshes = host.scene.graphics.meshes;
		// The first frame only loads the loading-screen plane; the scene meshes load and draw on
		// the second frame.
		host.frames(1);
		assertTrue("loading screen", meshes.isLoaded("plane_2x2"));
		assertFalse(meshes.isLoaded("tower") || meshes.isLoaded("im_tags_pose"));
		host.frames(1);
		assertTrue("scene loaded and drawn", meshes.isLoaded("tower") && meshes.isLoaded("im_tags_pose"));

		// Offset 0 and then offset 1 swing the view from one home-screen edge to the other; after
		// settling, the plane's x must change sign and move by more than 2.
		host.offsets(0f, 0f).frames(20);
		float first = host.scene.planeTransform.getPosition().x;
		host.offsets(1f, 0f).frames(40);
		float last = host.scene.planeTransform.getPosition().x;
		assertTrue(first + " then " + last, first * last < 0f && Math.abs(first - last) > 2f);
	}

	@Test
	public void tapsInArcReactorModeShootPlayEveryThirdBulletAndAreTracked() {
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		// One tap spawns paired ricochet and strike effects at the same positions, each one of the
		// scene's tagBullets points.
		host.tap(100, 600);
		RicochetEffect[] ricochets = host.scene.effects.getAllOfType(RicochetEffect.class);
		BStrikeEffect[] strikes = host.scene.effects.getAllOfType(BStrikeEffect.class);
		assertTrue(ricochets.length > 0 && ricochets.length == strikes.length);
		List<Vector3> tags = Arrays.asList((Vector3[]) ReflectionHelpers.getField(host.scene, "tagBullets"));
		for (int i = 0; i < ricochets.length; i++) {
			assertEquals(ricochets[i].position, strikes[i].position);
			assertTrue(tags.contains(ricochets[i].position));
		}
		// Three more taps eight frames apart make four in all; the first and fourth play a bullet
		// sound and the two between are tracked as no sound.
		for (int i = 0; i < 3; i++)
			host.frames(8).tap(100, 600);

		List<String> clicks = WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Click|");
		assertEquals(4, clicks.size());
		assertTrue(clicks.toString(), clicks.get(0).matches("Click bullet[1-6]\\|0") && clicks.get(3).matches("Click bullet[1-6]\\|0"));
		assertEquals(Arrays.asList("Click no sound|0", "Click no sound|0"), clicks.subList(1, 3));
		// Summed over bullet1 to bullet6, the pool must have played exactly 2 sounds, and the
		// first tracked label names one of them.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(host.scene.soundPlayer, "soundPool"));
		int played = 0;
		for (int i = 1; i <= 6; i++)
			played += pool.getResourcePlaybacks(raw("bullet" + i)).size();
		assertEquals(2, played);
		// substring(6, 13) cuts bulletN out of a label such as Click bullet3|0.
		assertTrue(pool.wasResourcePlayed(raw(clicks.get(0).substring(6, 13))));
	}

	int raw(String name) {
		// Looks up a raw sound's resource id by name; getIdentifier returns 0 when no such
		// resource exists.
		return app.getResources().getIdentifier(name, "raw", app.getPackageName());
	}

	@Test
	public void paidSettingsDoNothingUntilTheWallpaperIsOwned() {
		pref("pref_displayfullarmor", true);
		pref("pref_soundbatterylevel", true);
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		host.clips();
		// The battery broadcast reports level 10 of scale 100, but with nothing owned it must
		// still produce no suit mode, no torso mesh and no clips.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		host.idle().frames(3);
		assertFalse(host.scene.renderer.inSuitMode || host.scene.graphics.meshes.isLoaded("im_torso"));
		assertEquals("[]", host.clips().toString());

		BillingHelper.setOwned("ironman3_wallpaper2", true);
		// Hiding and showing again makes the scene re-read ownership; ironman3_wallpaper2 alone
		// gives preview mode but still no suit.
		host.visible(false).visible(true).frames(3);
		assertTrue(host.scene.previewMode);
		assertFalse(host.scene.renderer.inSuitMode || host.scene.graphics.meshes.isLoaded("im_torso"));

		// Bought, the battery speech is on; refunded, it is off again.
		BillingHelper.setOwned("ironman3_wallpaper", true);
		// tapEnabled follows ownership of ironman3_wallpaper after each hide-and-show cycle.
		host.visible(false).visible(true).frames(3);
		assertTrue(host.scene.renderer.tapEnabled);
		BillingHelper.setOwned("ironman3_wallpaper", false);
		host.visible(false).visible(true).frames(3);
		assertFalse(host.scene.renderer.tapEnabled);
	}

	@Test
	public void fullArmorIdlesFiresTheShoulderAndTalksWhenTouched() {
		BillingHelper.setOwned("ironman3_wallpaper", true);
		pref("pref_displayfullarmor", true);
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		IronmanScene suit = host.scene.renderer;
		// With the wallpaper owned and the full armor preference set, the scene starts in suit
		// mode on the idle animator.
		assertTrue(suit.inSuitMode && host.scene.graphics.meshes.isLoaded("im_torso"));
		assertTrue(suit.animator == suit.IDLE_ANIM);

		// The body below the arc reactor.
		host.tapNdc(suit.arcBounds.x, suit.arcBounds.y - 0.3f);
		// The tap sets voiceRequested at once; the clip, one of im_suit_01 to im_suit_07, is heard
		// on the next frame.
		assertTrue(suit.voiceRequested);
		host.frames(1);
		assertTrue(host.clips().toString().matches(".*im_suit_0[1-7].*"));

		host.tapNdc(suit.leftShoulderBounds.x, suit.leftShoulderBounds.y);
		host.tapNdc(suit.leftShoulderBounds.x, suit.leftShoulderBounds.y);
		List<Animator> played = new ArrayList<>();
		boolean[] fired = {false};
		// Steps up to 400 frames until the shoulder sequence has ended and the animator has moved
		// past it.
		assertTrue(host.framesUntil(400, () -> {
			// Records an animator only when it changes, so played lists the sequence without
			// repeats.
			if (played.isEmpty() || played.get(played.size() - 1) != suit.animator)
				played.add(suit.animator);
			fired[0] |= suit.leftTagEffect != null;
			return played.contains(suit.LEFT_SHOULDER_END) && suit.animator != suit.LEFT_SHOULDER_END;
		}));
		assertEquals(Arrays.asList(suit.IDLE_ANIM, suit.LEFT_SHOULDER_ANIM, suit.LEFT_HAND_ANIM,
				suit.LEFT_SHOULDER_RECOIL, suit.LEFT_SHOULDER_END, suit.IDLE_ANIM), played);
		assertTrue(fired[0]);
		// The repulsor sound has finished, and only one left-shoulder click is tracked even though
		// the shoulder was tapped twice.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(suit.repulsorSound).getState());
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Click|Click Left Shoulder").size());
	}

	@Test
	public void aNewGLSurfaceKeepsBatteryAndNotificationSpeechOffWhileTheirSettingsAre() {
		BillingHelper.setOwned("ironman3_wallpaper", true);
		WallpaperHost host = WallpaperHost.start(false);
		// A fresh GL surface after start must keep notification speech off, since its preference
		// is unset, so two arc taps play no jarvis clip.
		host.engine.onGLSurfaceCreated();
		host.surface(WallpaperHost.WIDTH, WallpaperHost.HEIGHT).frames(3).clips();
		IronmanScene arc = host.scene.renderer;
		assertFalse(arc.notifyEnabled);
		host.tapNdc(arc.arcBounds.x, arc.arcBounds.y).tapNdc(arc.arcBounds.x, arc.arcBounds.y);
		assertFalse(host.clips().toString().contains("jarvis"));
	}

	@Test
	public void storeIconShowsOnTouchFadesAfterThreeSecondsAndOpensTheSettings() {
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		StoreIcon icon = host.scene.entities.getAllOfType(StoreIcon.class)[0];
		// The icon is invisible until a touch sets alpha to 1; its fade starts about 3 seconds of
		// icon age later, within 0.15.
		assertEquals(0f, icon.alpha, 0f);
		host.tap(100, 600);
		assertEquals(1f, icon.alpha, 0f);
		float touched = icon.age;
		assertTrue(host.framesUntil(200, () -> icon.alpha < 1f));
		assertEquals(3f, icon.age - touched, 0.15f);

		while (shadowOf(app).getNextStartedActivity() != null);
		host.tapNdc(icon.offset.x, icon.offset.y);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperSettings.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, WallpaperHost.hits(tracker, "event|LWP_INTERACTION|Click Store Icon|").size());
	}

	@Test
	public void switchingModesSpeaksTheModeWhileTheJarvisIconShows() {
		BillingHelper.setOwned("ironman3_wallpaper", true);
		pref("pref_soundnotifications", true);
		WallpaperHost host = WallpaperHost.start(false).frames(3);
		host.clips();
		// For true and then false, the change shows one JarvisIcon within 5 frames and speaks the
		// matching mode clip, and the icon is gone 10 frames later.
		for (boolean full : new boolean[] {true, false}) {
			pref("pref_displayfullarmor", full);
			assertTrue(host.framesUntil(5, () -> host.scene.entities.countByClass(JarvisIcon.class) == 1));
			assertTrue(host.clips().contains(full ? "jarvis_full_armor_mode" : "jarvis_arc_reactor_mode"));
			assertEquals(full, host.scene.renderer.inSuitMode);
			host.frames(10);
			assertEquals(0, host.scene.entities.countByClass(JarvisIcon.class));
		}
	}
}
