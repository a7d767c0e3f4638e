/*
 * Stores a tag's position, up and forward vectors for each frame and returns them either for one
 * frame or blended linearly between two frames. All reads go through blendTag, which checks the
 * frame numbers and the blend amount and falls back to (0,0,1) on bad input. getRotation and
 * getPositionTransform build quaternions for every frame on first use and keep them, so values set
 * after that first call are not reflected in those quaternions.
 */
package valrarix._engine30;

/**
 * Holds the animation for one "tag", which is a position in a model
 * with a forward and up direction that can move.
 *
 * Not thread-safe--make sure you're dealing with this on only one thread
 * at a time.
 */
public class TagAnimation {
    private String name;
    /**
     * For all of these arrays, the equivalent vector for frame N begins at
     * N * 3.  There are no gaps between the vectors.
     */
    private final float[] tagPositions;
    private final float[] tagUp;
    private final float[] tagForward;
    public final int frameCount;

    /**
     * Both arrays are built together by buildFrames on the first getRotation or
     * getPositionTransform call and are null until then.
     */
    private Quaternion[] frameRotations = null;
    private Quaternion[] framePositions = null;

    public TagAnimation(int frameCount) {
        this.frameCount = frameCount;
        // Each array holds three floats per frame, zero until the setters fill them.
        this.tagPositions = new float[this.frameCount*3];
        this.tagUp = new float[this.frameCount*3];
        this.tagForward = new float[this.frameCount*3];
    }

    /**
     * Decompose this tag into a quaternion representing a rotation
     * and a quaternion representing the position, for every frame.
     */
    private void buildFrames() {
        frameRotations = new Quaternion[frameCount];
        framePositions = new Quaternion[frameCount];
        Vector3 tmpS = new Vector3();
        Vector3 tmpF = new Vector3();
        Vector3 tmpU = new Vector3();
        for(int i=0;i<frameCount;i++) {
            getForward(tmpF, i);
            getUp(tmpU, i);
            // A third axis built from forward and up completes the basis that becomes the
            // rotation.
            Vector3.cross(tmpS, tmpF, tmpU);

            frameRotations[i] = new Quaternion();
            QuatMath.matrixToQuat(frameRotations[i], tmpS, tmpF, tmpU);
            // Normalizing keeps the stored rotation a unit quaternion.
            QuatMath.quatNormalize(frameRotations[i]);

            framePositions[i] = new Quaternion();
            // Position quaternions come from getTransform: the unblended position with w = 1.
            this.getTransform(framePositions[i], i);

        }
    }

    /**
     * Do interpolation
     */
    private void blendTag(Vector3 result, int frameNum, int blendFrameNum, float blendAmount, float[] tagValues) {
        float outX, outY, outZ;
        // A frame is valid when it is non-negative and its three floats start inside the array;
        // for 4 frames (12 floats), that means 0 to 3.
        if (((frameNum * 3) < tagValues.length) && (frameNum >= 0)) {
            // Amounts below 0.001, or a blendFrameNum of -1, return the first frame exactly
            // without blending.
            if ((blendAmount < 0.001) || (blendFrameNum == -1)) {
                outX = tagValues[frameNum * 3];
                outY = tagValues[frameNum * 3 + 1];
                outZ = tagValues[frameNum * 3 + 2];
            } else if (((blendFrameNum * 3) < tagValues.length) && (blendFrameNum >= 0)
                    && !(blendAmount > 1.0f) && !(blendAmount < 0.0f)) {
                float x1 = tagValues[frameNum * 3];
                float y1 = tagValues[frameNum * 3 + 1];
                float z1 = tagValues[frameNum * 3 + 2];
                float x2 = tagValues[blendFrameNum * 3];
                float y2 = tagValues[blendFrameNum * 3 + 1];
                float z2 = tagValues[blendFrameNum * 3 + 2];
                // Linear blend: x1 = 2, x2 = 4 and blendAmount 0.25 give 2 × 0.75 + 4 × 0.25 =
                // 2.5.
                outX = (x1 * (1.0f - blendAmount)) + (x2 * blendAmount);
                outY = (y1 * (1.0f - blendAmount)) + (y2 * blendAmount);
                outZ = (z1 * (1.0f - blendAmount)) + (z2 * blendAmount);
            } else {
                // A bad blend frame or an amount outside 0..1 is logged and yields (0,0,1) instead
                // of throwing.
                DebugLog.error("ERROR: Tried to get tag value with invalid blend info!  blendNum=" + blendFrameNum + " blendAmount=" + blendAmount);
                outX = 0f;
                outY = 0f;
                outZ = 1f;
            }
        } else {
            DebugLog.error("ERROR: Tried to get tag value on invalid frame "+frameNum);
            outX = 0f;
            outY = 0f;
            outZ = 1f;
        }
        // The result is written in place, so callers supply and own the Vector3.
        result.x = outX;
        result.y = outY;
        result.z = outZ;
    }

    public String describe(int frame) {
        // Frames are not range-checked here; an out-of-range frame throws
        // ArrayIndexOutOfBoundsException.
        return "Tag Pos " + tagPositions[frame * 3] + " " + tagPositions[frame * 3 + 1] + " " + tagPositions[frame * 3 + 2]
                + "   Up: " + tagUp[frame * 3] + " " + tagUp[frame * 3 + 1] + " " + tagUp[frame * 3 + 2]
                + "   Fw: " + tagForward[frame * 3] + " " + tagForward[frame * 3 + 1] + " " + tagForward[frame * 3 + 2];
    }

    /**
     * The setters index directly without bounds checks and do not refresh quaternions that
     * buildFrames has already built.
     */
    protected void setPosition(float opX, float opY, float opZ, int frame) {
        tagPositions[frame * 3] = opX;
        tagPositions[frame * 3 + 1] = opY;
        tagPositions[frame * 3 + 2] = opZ;
    }

    public void getPosition(Vector3 result, int frameNum) {
        this.blendTag(result, frameNum, -1, 0f, tagPositions);
    }

    public void getPosition(Vector3 result, int frameNum, int blendFrameNum, float blendAmount) {
        this.blendTag(result, frameNum, blendFrameNum, blendAmount, tagPositions);
    }

    /**
     * Allocated on the first getTransform call and reused after that, so later calls allocate
     * nothing.
     */
    private Vector3 scratch;
    public void getTransform(Quaternion result, int frameNum) {
        if (scratch == null) {
            scratch = new Vector3();
        }
        this.blendTag(scratch, frameNum, -1, 0f, tagPositions);
        result.set(scratch.x, scratch.y, scratch.z, 1.0f);
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Get the quaternion that represents the rotation for the given frame.
     */
    public Quaternion getRotation(int f) {
        if (frameRotations == null) buildFrames();

        // An invalid frame is logged and replaced by frame 0 instead of throwing.
        if ((f < 0) || (f >= frameRotations.length)) {
            DebugLog.error("ERROR: animQuat for invalid frame: "+f+", "+name);
            f = 0;
        }

        return frameRotations[f];
    }

    protected void setUp(float opX, float opY, float opZ, int frame) {
        tagUp[frame * 3] = opX;
        tagUp[frame * 3 + 1] = opY;
        tagUp[frame * 3 + 2] = opZ;
    }

    public void getUp(Vector3 result, int frameNum) {
        this.blendTag(result, frameNum, -1, 0f, tagUp);
    }
    public void getUp(Vector3 result, int frameNum, int blendFrameNum, float blendAmount) {
        this.blendTag(result, frameNum, blendFrameNum, blendAmount, tagUp);
    }

    /**
     * Get the quaternion that represents the position for the given frame.
     * (see rotation, too)
     */
    public Quaternion getPositionTransform(int f) {
        if (framePositions == null) buildFrames();

        // Applies the same clamping to frame 0 as getRotation.
        if ((f < 0) || (f >= framePositions.length)) {
            DebugLog.error("ERROR: animPos for invalid frame: "+f+", "+name);
            f = 0;
        }

        return framePositions[f];
    }

    protected void setForward(float opX, float opY, float opZ, int frame) {
        tagForward[frame * 3] = opX;
        tagForward[frame * 3 + 1] = opY;
        tagForward[frame * 3 + 2] = opZ;
    }

    public void getForward(Vector3 result, int frameNum) {
        this.blendTag(result, frameNum, -1, 0f, tagForward);
    }
    public void getForward(Vector3 result, int frameNum, int blendFrameNum, float blendAmount) {
        this.blendTag(result, frameNum, blendFrameNum, blendAmount, tagForward);
    }

    @Override
    public String toString() {
        // Shows frame 0, so a tag with zero frames throws here.
        return describe(0);
    }
}
