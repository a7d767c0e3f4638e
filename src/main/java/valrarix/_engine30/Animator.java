/*
 * Frame-range animation clock for mesh playback. Callers start it, feed update with the elapsed
 * seconds each frame, and read getFrame, getNextFrame and getBlend to interpolate between two mesh
 * frames.
 */
package valrarix._engine30;

/**
 * Plays the mesh frames startFrame..endFrame (both included) once, evenly over durationSec, and
 * then holds endFrame. Progress runs from 0 to 1 and stays at 1 once the time is up, which is
 * what scenes watch to chain the next animation. (198, 198, 1.0) holds frame 198 for a second.
 *
 * For example (0, 19, 0.3): after 0.15 s the progress is 0.5, the position 9.5, so getFrame is
 * 9, getNextFrame 10 and getBlend 0.5.
 */
public class Animator {
    private final int startFrame;
    private final int endFrame;
    private final float duration;
    /**
     * Seconds since start; it keeps growing after the end, while getProgress stops at 1.
     */
    private float time = 0f;

    /**
     * The flag's meaning is not known; it does not change playback, since every animator has to
     * finish for the scene to move on.
     */
    public Animator(int startFrame, int endFrame, float durationSec, boolean flag) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.duration = durationSec;
    }

    /**
     * As the 4-argument form; the second flag (set on a wave played again after the first wave)
     * does not change playback either.
     */
    public Animator(int startFrame, int endFrame, float durationSec, boolean flag,
                    boolean secondFlag) {
        this(startFrame, endFrame, durationSec, flag);
    }

    /**
     * Restarts from startFrame with progress 0.
     */
    public void start() {
        // Only the time resets; the frame range and duration are fixed at construction.
        time = 0f;
    }

    public void update(float dt) {
        // dt is in seconds, the same unit as durationSec.
        time += dt;
    }

    /**
     * 0 at the start, 1 once durationSec has passed (and at once for a duration of 0 or less).
     */
    public float getProgress() {
        if (duration <= 0f || time >= duration) {
            return 1f;
        }
        return time / duration;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Frame position between startFrame and endFrame.
     */
    private float getPosition() {
        // With equal start and end frames, as in (198, 198, 1.0), this gives 198 at any progress.
        return startFrame + getProgress() * (endFrame - startFrame);
    }

    public int getFrame() {
        // At progress 1 the position is endFrame; the min keeps any rounding above it from passing
        // endFrame.
        return Math.min((int) getPosition(), endFrame);
    }

    /**
     * The frame after getFrame, never past endFrame.
     */
    public int getNextFrame() {
        return Math.min(getFrame() + 1, endFrame);
    }

    /**
     * How far the pose is from getFrame toward getNextFrame, 0..1.
     */
    public float getBlend() {
        // At the end, the position equals getFrame, so the blend is 0 and the held endFrame is
        // drawn unblended.
        return getPosition() - getFrame();
    }
}
