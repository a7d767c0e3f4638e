/*
 * Holds the state every scene shares: the Android context, the rendering context rebuilt per GL
 * context, the latest surface size and an orientation flag. Input and lifecycle hooks have no-op
 * defaults.
 */
package valrarix._engine30;

import android.content.Context;

/**
 * A scene drawn by a BaseEngine. Surface and frame callbacks come on the engine's GL thread;
 * offsets, touches and visibility on the engine's own thread, so subclasses synchronize what both
 * touch.
 */
public abstract class BaseScene {

	public final Context context;
	/**
	 * Made afresh on each surface creation, since the GL objects of the last one went with it.
	 */
	public RenderContext graphics = null;

	/**
	 * Zero until the first onSurfaceChanged, so getAspectRatio returns NaN (0 / 0) before then.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Starts false, so a first landscape surface such as 1920 x 1080 calls onFlipChanged while a
	 * portrait one does not.
	 */
	private boolean flipped = false;

	public BaseScene(Context context) {
		this.context = context;
	}

	/**
	 * A new EGL context is current. Subclasses call this first, then make their shaders.
	 */
	public void onSurfaceCreated() {
		graphics = new RenderContext();
	}

	/**
	 * A landscape surface (wider than high) is flipped; onFlipChanged follows each change of that.
	 */
	public void onSurfaceChanged(int width, int height) {
		this.width = width;
		this.height = height;
		GL20.gl.glViewport(0, 0, width, height);
		boolean landscape = width > height;
		if (landscape != flipped) {
			flipped = landscape;
			onFlipChanged();
		}
	}

	public abstract void onDrawFrame();

	/**
	 * The most frames a second the engine draws.
	 */
	public float getFrameRate() {
		// onGLDrawFrame turns this into a wait between frame starts; 30 gives about 33.3 ms.
		return 30f;
	}

	/**
	 * The launcher's offsets, 0 to 1 across its home screens.
	 */
	public void onOffsetsChanged(float xOffset, float yOffset) {
	}

	/**
	 * A finger went down at x, y in surface pixels; pointer is its index in the gesture.
	 */
	public void onTouch(float x, float y, int pointer) {
	}

	public void onSensorChanged(Vector3 degrees, Vector3 accel) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * The engine is gone. Its GL objects went with the GL thread's context.
	 */
	public void onDestroy() {
	}

	protected void onFlipChanged() {
	}

	public boolean isFlipped() {
		return flipped;
	}

	public float getAspectRatio() {
		// Divides as floats, so 1080 x 1920 gives 0.5625 rather than integer 0.
		return (float) width / (float) height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
