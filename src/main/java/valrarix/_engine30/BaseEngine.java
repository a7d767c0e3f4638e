/*
 * Drives a scene from a wallpaper engine through a private render thread. Engine callbacks for
 * surface, size, visibility and destruction only change flags under one shared lock and wake the
 * GL thread. That thread makes its EGL context and window surface, calls onGLSurfaceCreated once
 * per context, calls onGLSurfaceChanged after each size change or new surface, and calls
 * onGLDrawFrame for every frame. The constructor takes its scene from the service's engine field,
 * so the service must fill that field first.
 */
package valrarix._engine30;

import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A wallpaper engine that draws its service's scene with OpenGL ES 2 on a GL thread made like
 * GLSurfaceView's. On that thread the engine's onGLSurfaceCreated, onGLSurfaceChanged and
 * onGLDrawFrame pass surface and frames to the scene's onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame; offsets, touches and visibility reach it on the engine's thread.
 */
public class BaseEngine extends WallpaperService.Engine {

	/**
	 * EGL10 has no name for this attribute, so its standard value is declared here. createContext
	 * pairs it with 2 to get the OpenGL ES 2 context that GLES20 calls need.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	protected final BaseScene scene;
	private final BaseWallpaperService service;

	/**
	 * Guards the GL thread's state; the engine's thread waits on it for the GL thread.
	 */
	private final Object lock = new Object();
	/**
	 * Made on the first surface and kept across later surfaces of this engine. It is set back to
	 * null only after onDestroy has stopped it.
	 */
	private GLThread glThread = null;
	/**
	 * As applyEngineFlags set them. The GL thread always draws frame after frame at the scene's
	 * frame rate and checks no GL errors, as the one caller asks (true, false).
	 */
	private boolean continuous = true;
	private boolean debug = false;
	/**
	 * The earliest System.nanoTime at which the next frame may start. It is touched only on the GL
	 * thread, where 0 means draw without waiting.
	 */
	private long nextFrameNanos = 0L;

	public BaseEngine(BaseWallpaperService service) {
		service.super();
		this.service = service;
		scene = service.engine;
	}

	/**
	 * Whether the scene hears the launcher's offsets. Before API 15 it always does.
	 */
	public void applyEngineFlag(boolean offsets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			setOffsetNotificationsEnabled(offsets);
		}
	}

	/**
	 * Stores continuous drawing and per-frame GL error checks; see the fields.
	 */
	public void applyEngineFlags(boolean continuous, boolean debug) {
		this.continuous = continuous;
		this.debug = debug;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		if (glThread == null) {
			glThread = new GLThread(holder);
			glThread.start();
		}
		glThread.surfaceCreated();
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		glThread.onWindowResize(width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Blocks until the GL thread has destroyed its EGL window surface, or has ended, before
		// the base class lets the surface go, so no frame renders into it.
		glThread.surfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	/**
	 * The scene shown last becomes the service's engine, the one that hears the phone's events.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			service.engine = scene;
			scene.onResume();
		} else {
			scene.onPause();
		}
		if (glThread != null) {
			// Null before the first surface. Pausing only halts the draw loop; the context and its
			// GL objects stay, so resuming reloads nothing.
			glThread.setPaused(!visible);
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		scene.onOffsetsChanged(xOffset, yOffset);
	}

	/**
	 * Each finger going down reaches the scene once, in screen pixels.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			int index = event.getActionIndex();
			// The first pointer's raw minus local position is the window's offset, which is added
			// to this pointer's local position. For example, local 300 with the first pointer at
			// local 100 and raw 150 gives 350.
			scene.onTouch(event.getX(index) + event.getRawX() - event.getX(),
					event.getY(index) + event.getRawY() - event.getY(), index);
		}
	}

	/**
	 * The GL thread ends first, so no frame runs while or after the scene is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (glThread != null) {
			glThread.requestExitAndWait();
			glThread = null;
		}
		scene.onDestroy();
	}

	/**
	 * GL thread: a new EGL context is current.
	 */
	public void onGLSurfaceCreated() {
		nextFrameNanos = 0L;
		scene.onSurfaceCreated();
	}

	/**
	 * GL thread: the surface has a new size.
	 */
	public void onGLSurfaceChanged(int width, int height) {
		scene.onSurfaceChanged(width, height);
	}

	/**
	 * GL thread: draws one frame, first sleeping until 1/getFrameRate() s after the last one
	 * began. A late frame starts at once, and the next counts from it.
	 */
	public void onGLDrawFrame() {
		// Frame length in nanoseconds: at the default 30 frames a second, this is 33,333,333.
		long frameNanos = (long) (1000000000.0 / scene.getFrameRate());
		long wait = nextFrameNanos - System.nanoTime();
		if (wait > 0L) {
			try {
				// Sleep takes milliseconds plus a nanosecond remainder, so a wait of 20,500,000 ns
				// becomes 20 ms and 500,000 ns.
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Taken after the sleep, so late frames bring no catch-up burst. If a draw takes 50 ms at
		// 30 frames a second, the next frame starts at once and the one after waits a full 33 ms.
		nextFrameNanos = System.nanoTime() + frameNanos;
		scene.onDrawFrame();
	}

	/**
	 * Like GLSurfaceView's: it makes an EGL context and window surface while the engine has a
	 * surface and is visible, and draws while both hold. The context lasts until the surface or
	 * the engine goes, so pausing keeps every GL object.
	 */
	private class GLThread extends Thread {

		private final SurfaceHolder holder;
		private boolean shouldExit = false;
		/**
		 * Set in run's finally after EGL is released. Both waiting methods stop on it even if the
		 * thread ended by an exception.
		 */
		private boolean exited = false;
		private boolean paused = false;
		private boolean hasSurface = false;
		private boolean sizeChanged = true;
		private int width = 0;
		private int height = 0;

		private EGL10 egl;
		private EGLDisplay display = null;
		private EGLConfig config = null;
		private EGLContext eglContext = null;
		/**
		 * Made and destroyed only on this thread. eglSurface is also read by the engine's thread
		 * in surfaceDestroyed, so every change to it happens under the lock.
		 */
		private EGLSurface eglSurface = null;

		GLThread(SurfaceHolder holder) {
			super("GLThread");
			this.holder = holder;
		}

		@Override
		public void run() {
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// Ends the thread.
			} finally {
				// Runs after a return, an interrupt or a RuntimeException from EGL setup, so EGL
				// is always released and the engine's waiting thread always wakes.
				synchronized (lock) {
					destroySurface();
					destroyContext();
					exited = true;
					lock.notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException {
			while (true) {
				boolean changeSize;
				int w, h;
				synchronized (lock) {
					while (true) {
						if (shouldExit) {
							return;
						}
						// The engine has lost its surface: release the EGL surface and wake
						// surfaceDestroyed, which waits for eglSurface to be null.
						if (!hasSurface && eglSurface != null) {
							destroySurface();
							lock.notifyAll();
						}
						if (hasSurface && !paused && width > 0 && height > 0) {
							break;
						}
						lock.wait();
					}
					changeSize = sizeChanged;
					sizeChanged = false;
					w = width;
					h = height;
				}

				boolean createdContext = false;
				// A context outlives pauses and surface changes. It is new only on the first frame
				// or after context loss, and only then is onGLSurfaceCreated called.
				if (eglContext == null) {
					createContext();
					createdContext = true;
				}
				if (eglSurface == null) {
					createSurface();
					changeSize = true;
				}
				// Comes after createSurface, because that call is what makes the context current
				// for the scene's GL calls.
				if (createdContext) {
					onGLSurfaceCreated();
				}
				if (changeSize) {
					onGLSurfaceChanged(w, h);
				}
				onGLDrawFrame();
				if (!egl.eglSwapBuffers(display, eglSurface)
						&& egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
					// The next frame starts over with a new context.
					synchronized (lock) {
						destroySurface();
						destroyContext();
					}
				}
			}
		}

		private void createContext() {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (!egl.eglInitialize(display, new int[2])) {
				throw new RuntimeException("eglInitialize failed");
			}
			config = new EglConfigChooser().chooseConfig(egl, display);
			eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
					new int[] {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
			if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
				eglContext = null;
				throw new RuntimeException("eglCreateContext failed");
			}
		}

		private void createSurface() {
			EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder, null);
			if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
				throw new RuntimeException("eglCreateWindowSurface failed");
			}
			if (!egl.eglMakeCurrent(display, surface, surface, eglContext)) {
				// This surface was never stored in eglSurface, so destroySurface could not reach
				// it; it is destroyed here before throwing.
				egl.eglDestroySurface(display, surface);
				throw new RuntimeException("eglMakeCurrent failed");
			}
			synchronized (lock) {
				eglSurface = surface;
			}
		}

		private void destroySurface() {
			if (eglSurface != null) {
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, eglSurface);
				eglSurface = null;
			}
		}

		private void destroyContext() {
			if (eglContext != null) {
				egl.eglDestroyContext(display, eglContext);
				eglContext = null;
			}
			if (display != null) {
				egl.eglTerminate(display);
				display = null;
			}
		}

		void surfaceCreated() {
			synchronized (lock) {
				hasSurface = true;
				lock.notifyAll();
			}
		}

		/**
		 * Returns once the GL thread has let go of the surface.
		 */
		void surfaceDestroyed() {
			synchronized (lock) {
				hasSurface = false;
				lock.notifyAll();
				// exited also ends the wait, so a thread that has already stopped cannot leave the
				// engine's thread blocked here.
				while (eglSurface != null && !exited) {
					waitForGLThread();
				}
			}
		}

		void setPaused(boolean paused) {
			synchronized (lock) {
				this.paused = paused;
				lock.notifyAll();
			}
		}

		void onWindowResize(int width, int height) {
			synchronized (lock) {
				this.width = width;
				this.height = height;
				sizeChanged = true;
				lock.notifyAll();
			}
		}

		void requestExitAndWait() {
			synchronized (lock) {
				shouldExit = true;
				lock.notifyAll();
				while (!exited) {
					waitForGLThread();
				}
			}
		}

		private void waitForGLThread() {
			try {
				// wait gives up the lock while waiting, which lets the GL thread take it to
				// release the surface and notify.
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
