/*
 * Drives the wallpaper's engine by hand in tests. The static running and players lists are shared
 * by all hosts: start and attachAnother add a host, destroy removes it and destroys the service
 * only when no host on the same controller remains, and the media create listener gathers every
 * new player for clips() to name and drain. The constructor's order, attach then onCreate then
 * surface created then surface changed, is done before any frame or input.
 */
package syvavo.ironman3wp;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.analytics.tracking.android.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import valrarix._engine30.BaseEngine;

/**
 * Does Android's part for the live wallpaper under Robolectric, and no more. Android binds the
 * service, attaches an engine to a window and runs its GL thread on the GPU; here neither can run
 * (Robolectric's android-all 15 cannot load WallpaperManager, which the system's attach needs, and
 * EGL has no native side). So the host creates the real service, takes the engine from its
 * onCreateEngine, gives it the system's engine wrapper (whose mIsPreview isPreview() reads), calls
 * onCreate with the engine's surface holder, and plays the GL thread: surface created, surface
 * changed and frames, paced by the engine. Touches, offsets and visibility arrive as the system
 * sends them. Each frame also runs the main looper for the frame's time, so broadcasts, billing
 * answers, posted tasks and clips go on with the frames. Every clip lasts CLIP_MILLIS.
 */
public class WallpaperHost {

	/**
	 * Portrait surface size given at creation; offsets also uses WIDTH for its pixel scroll.
	 */
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;
	/**
	 * The media duration start gives every clip's data source.
	 */
	public static final int CLIP_MILLIS = 200;

	/**
	 * Hosts not yet destroyed, in start order; destroyAll takes them from the end.
	 */
	private static final List<WallpaperHost> running = new ArrayList<>();
	/**
	 * Players created since the last clips() call; cleared at start only when no host runs.
	 */
	private static final List<MediaPlayer> players = new ArrayList<>();

	public final WallpaperService service;
	public final BaseEngine engine;
	public final IronManWallpaper scene;
	private final ServiceController<WallpaperService> controller;
	/**
	 * Lets destroy hide only an engine that is shown.
	 */
	private boolean visible = false;

	private WallpaperHost(ServiceController<WallpaperService> controller, boolean preview) {
		this.controller = controller;
		service = controller.get();
		engine = (BaseEngine) service.onCreateEngine();
		// The scene is what the service keeps in its engine field once onCreateEngine has run.
		scene = (IronManWallpaper) service.engine;
		// Attached before onCreate so isPreview() already reads the right value while the engine
		// sets itself up.
		attach(engine, preview);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onGLSurfaceCreated();
		engine.onGLSurfaceChanged(WIDTH, HEIGHT);
	}

	/**
	 * Creates the service, attaches a new engine as the home screen's wallpaper or, with preview,
	 * as the picker's preview, gives it a portrait surface and shows it. The market's answers have
	 * arrived when this returns; no frame has been drawn yet.
	 */
	public static WallpaperHost start(boolean preview) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		// Cleared only when no host runs, so a second engine does not drop the first's unread
		// clips.
		if (running.isEmpty())
			players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		WallpaperHost host = new WallpaperHost(Robolectric.buildService(WallpaperService.class).create(), preview);
		running.add(host);
		// visible(true) idles the main looper, which is how the market's answers have arrived when
		// start returns.
		return host.visible(true);
	}

	/** The system attaches another engine to this service (e.g. the picker's preview) and shows it. */
	public WallpaperHost attachAnother(boolean preview) {
		// Shares the controller, so both hosts use one service, and destroy keeps it while either
		// still runs.
		WallpaperHost host = new WallpaperHost(controller, preview);
		running.add(host);
		return host.visible(true);
	}

	/** The engine wrapper the system makes on attach, holding what isPreview() reads. */
	static void attach(BaseEngine engine, boolean preview) {
		try {
			Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
			// Its constructor asks for WallpaperManager, which Robolectric cannot load.
			Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			Object unsafe = unsafeField.get(null);
			Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
			ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
			ReflectionHelpers.setField(wrapper, "mEngine", engine);
			ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		} catch (ReflectiveOperationException e) {
			// A missing class, field or method fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	/** Draws n frames at the scene's frame rate, the main looper running alongside. */
	public WallpaperHost frames(int n) {
		for (int i = 0; i < n; i++) {
			engine.onGLDrawFrame();
			// Each frame idles the main looper for one frame period; at a frame rate of 30 that is
			// round(33.3) = 33 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(1000f / scene.getFrameRate())));
		}
		return this;
	}

	/** Draws frames until done holds, at most max; returns whether it came to hold. */
	public boolean framesUntil(int max, BooleanSupplier done) {
		// Checks before each frame, so no frame is drawn if done already holds; with max 0 it only
		// checks once.
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean())
				return true;
			frames(1);
		}
		return done.getAsBoolean();
	}

	/** The GL thread's surface changed to width by height pixels (wider than high is landscape). */
	public WallpaperHost surface(int width, int height) {
		engine.onGLSurfaceChanged(width, height);
		return this;
	}

	/** A finger goes down and up at x, y in screen pixels. */
	public WallpaperHost tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			engine.onTouchEvent(event);
			event.recycle();
		}
		return this;
	}

	/** Taps at a point given as the scene's hit tests see it: -1..1 across, -1 (bottom)..1 (top). */
	public WallpaperHost tapNdc(float x, float y) {
		// x from -1..1 maps to 0..width and y is flipped; the centre 0,0 on a 480 by 800 scene
		// gives the pixel 240,400.
		return tap((x + 1f) / 2f * scene.getWidth(), (1f - y) / 2f * scene.getHeight());
	}

	/** The launcher scrolled to xOffset, 0..1 across five home screens. */
	public WallpaperHost offsets(float xOffset, float yOffset) {
		// An x step of 0.25 means five screens; the pixel offset is -xOffset times WIDTH, so 0.25
		// gives -120.
		engine.onOffsetsChanged(xOffset, yOffset, 0.25f, 0f, Math.round(-xOffset * WIDTH), 0);
		return this;
	}

	public WallpaperHost visible(boolean visible) {
		this.visible = visible;
		engine.onVisibilityChanged(visible);
		idle();
		return this;
	}

	/** Runs what is due on the main looper: broadcasts, content changes, billing answers. */
	public WallpaperHost idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** The clips made ready to play since the last call (the voice makes each just before it starts it), by raw name. */
	public List<String> clips() {
		List<String> names = new ArrayList<>();
		for (MediaPlayer player : players)
			names.add(service.getResources().getResourceEntryName(shadowOf(player).getSourceResId()));
		// Draining the list means each clip is reported once.
		players.clear();
		return names;
	}

	/** The tracker's hits that start with prefix, with the prefix cut off. */
	public static List<String> hits(Tracker tracker, String prefix) {
		List<String> found = new ArrayList<>();
		for (String hit : tracker.hits)
			if (hit.startsWith(prefix))
				found.add(hit.substring(prefix.length()));
		return found;
	}

	/** Hides the wallpaper if shown, destroys the engine, then the service if no other engine of it runs. */
	public void destroy() {
		// Hides first, so the engine sees visibility go off before onDestroy.
		if (visible)
			visible(false);
		engine.onDestroy();
		running.remove(this);
		// The service is destroyed only when no other host shares its controller.
		if (running.stream().noneMatch(host -> host.controller == controller))
			controller.destroy();
		idle();
	}

	/** Destroys every host still running, e.g. in a test's @After. */
	public static void destroyAll() {
		// destroy removes the host it is called on, so taking the last each time empties the list
		// and the loop ends.
		while (!running.isEmpty())
			running.get(running.size() - 1).destroy();
	}
}
