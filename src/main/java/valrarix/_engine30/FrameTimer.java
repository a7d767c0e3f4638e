/*
 * Measures per-frame time from the wall clock. Call update once per frame: it computes a clamped
 * delta, adds it to the running totals and keeps a five-frame moving average in smoothedDelta. The
 * constructor resets the clock and registers the new timer as the static instance. The static
 * globalTime is shared by all timers, and the static sineWave helper stands apart from the timing
 * state.
 */
package valrarix._engine30;

public class FrameTimer {

	// ========================================================================
	// Constants
	// ========================================================================
	
	private static final int MAX_DELTA_HISTORY = 5;

	// ========================================================================
	// Fields
	// ========================================================================
	
	// The smallest unit of resolution is the millisecond.
	public long currentTime;
	/**
	 * The totals add up clamped deltas, not raw elapsed time, so a long stall adds at most
	 * maxDelta.
	 */
	public long totalMillis;
	public float totalSeconds;
	public float smoothedDelta;
	public float deltaSeconds;
	public int deltaMillis;
	
	private long lastTime;
	
	private float minFrameRate = 10f;
	/**
	 * Computed once from the 10 fps floor: 1/10 = 0.1 s.
	 */
	private float maxDelta = 1f/minFrameRate;

	private final float[] deltaHistory = new float[MAX_DELTA_HISTORY];

	private static FrameTimer instance = null;
	/**
	 * Shared across instances; reset zeroes it, so constructing any FrameTimer restarts it.
	 */
	private static float globalTime = 0f;

	// ========================================================================
	// Constructors and Setup
	// ========================================================================
	
	public FrameTimer() {
		reset();
		instance = this;
		// Seeding with 1/60 s keeps the first smoothed values near 60 fps instead of averaging in
		// zeros.
		for (int i=0;i<deltaHistory.length;i++) deltaHistory[i] = 1f/60f;
	}
	
	// ========================================================================
	// Methods of this class
	// ========================================================================
	
	public static float sineWave(float phaseShift,float offset,float scale,float angle,float speed) {
		// The angle is in cycles: (angle+phaseShift) times 2π, then times speed. For example,
		// angle 0.25, shift 0, speed 1, scale 2 and offset 1 give sin(π/2)*2+1 = 3.
		return (float) (Math.sin((double) ((angle+phaseShift)*6.2831855f)*speed)*scale+offset);
	}
	
	private void reset() {
		currentTime = System.currentTimeMillis();
		totalMillis = 0;
		totalSeconds = 0;
		// Pretends the last frame was 1000/60 = 16 ms ago (integer division), so the first deltas
		// read 0.016 s and 16 ms.
		lastTime = currentTime-1000/60;  
		deltaSeconds = (currentTime-lastTime)/1000f;
		deltaMillis = (int) (currentTime-lastTime);
		globalTime = 0f;
	}

	public void update() {
		lastTime = currentTime;
		currentTime = now();
		deltaSeconds = (currentTime-lastTime)/1000f;
		// Clamp: a 500 ms stall yields 0.1 s, and a clock that moves backwards yields 0.
		if (deltaSeconds>maxDelta) 
			deltaSeconds = maxDelta;
		if (deltaSeconds<0) 
			deltaSeconds = 0;
		// Milliseconds come from the clamped seconds and are truncated, e.g. 0.0167 s gives 16.
		deltaMillis = (int) (1000f*deltaSeconds);  
		
		totalMillis += deltaMillis;  
		totalSeconds += deltaSeconds;
		globalTime += deltaSeconds;
		
		smoothedDelta = deltaSeconds;
		// Adds the four newest history entries to the current delta while shifting the window
		// left, so the result averages this frame and the four before it.
		for (int i=1;i<MAX_DELTA_HISTORY;i++) {
			smoothedDelta += deltaHistory[i];
			deltaHistory[i-1] = deltaHistory[i];
		}
		deltaHistory[MAX_DELTA_HISTORY-1] = deltaSeconds;
		smoothedDelta /= MAX_DELTA_HISTORY;
	}

	protected long now() {
		// Current time in milliseconds; subclasses may override the time source.
		return System.currentTimeMillis();
	}	
	
}
