/*
 * Collects helpers used across the engine, plus one piece of shared static state: the frame-rate
 * counters of logFps. The table samplers map t onto evenly spaced keys with tablePosition, pick
 * the segment with segmentStart and blend its two keys linearly. The buffer factories hand GL
 * direct storage in native byte order. toHalfFloat packs a float into 16 bits by bit manipulation.
 */
package valrarix._engine30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Static helpers: interpolation, touch coordinates, native buffers for GL and half floats.
 */
public class Utility {
    /**
     * Frames and seconds counted since logFps last logged.
     */
    private static int fpsFrames = 0;
    private static float fpsTime = 0f;

    /**
     * t 0 gives a and 1 gives b; other values extrapolate.
     */
    public static float interpolate(float a, float b, float t) {
        // Example: a 2, b 6 and t 0.25 give 3.
        return a + (b - a) * t;
    }

    /**
     * Position of t on a table of count evenly spaced keys: t 0 is the first key and 1 the last.
     * With clamp, t is kept in 0..1; without it the end segments extend.
     */
    private static float tablePosition(float t, int count, boolean clamp) {
        if (clamp) {
            t = Math.max(0f, Math.min(1f, t));
        }
        // Example: 5 keys and t 0.5 give position 2.0, the middle key.
        return t * (count - 1);
    }

    /**
     * Index of the key that starts the segment holding position.
     */
    private static int segmentStart(float position, int count) {
        // Clamping to count - 2 keeps start + 1 inside the table: position 4.0 with 5 keys gives
        // start 3 and a blend of 1, exactly the last key. A negative position gives start 0 and a
        // negative blend, which extrapolates.
        return Math.max(0, Math.min((int) Math.floor(position), count - 2));
    }

    /**
     * Samples the table at t (0..1 spans the whole table), blending the two neighbouring keys as
     * ParticleEmitter.sampleRamp does. With 3 keys, t 0.75 blends keys 1 and 2 half and half.
     */
    public static void interpolate(Vector3 out, float t, Vector3[] table, boolean clamp) {
        // A single key needs no segment; the table must hold at least one key.
        if (table.length == 1) {
            out.set(table[0]);
            return;
        }
        float position = tablePosition(t, table.length, clamp);
        int start = segmentStart(position, table.length);
        Vector3.lerp(out, table[start], table[start + 1], position - start);
    }

    /**
     * The float version of interpolate(Vector3, float, Vector3[], boolean).
     */
    public static float sampleCurve(float t, float[] curve, boolean clamp) {
        if (curve.length == 1) {
            return curve[0];
        }
        float position = tablePosition(t, curve.length, clamp);
        int start = segmentStart(position, curve.length);
        // Example: curve {0, 10, 20} and t 0.25 give position 0.5, start 0 and the value 5.
        return interpolate(curve[start], curve[start + 1], position - start);
    }

    /**
     * Call once per frame with the frame's seconds; logs the average frame rate about every five
     * seconds.
     */
    public static void logFps(String tag, float delta) {
        fpsFrames++;
        fpsTime += delta;
        // Example: 300 frames in 5.0 seconds logs 60. The counters are static, so every caller in
        // the process shares them.
        if (fpsTime >= 5f) {
            DebugLog.log(tag + " fps: " + (fpsFrames / fpsTime));
            fpsFrames = 0;
            fpsTime = 0f;
        }
    }

    /**
     * A touch x in pixels to -1 (left edge) .. 1 (right edge).
     */
    public static float screenToNormalizedX(float x, int width) {
        // Example: width 800 and x 200 give -0.5.
        return 2f * x / width - 1f;
    }

    /**
     * A touch y in pixels (down from the top) to 1 (top edge) .. -1 (bottom edge), as GL's y.
     */
    public static float screenToNormalizedY(float y, int height) {
        // Example: height 600 and y 150 give 0.5; the sign flips because screen y grows downward.
        return 1f - 2f * y / height;
    }

    private static ByteBuffer newByteBuffer(int bytes) {
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
    }

    /**
     * Direct, in native order, as GL needs.
     */
    public static IntBuffer newIntBuffer(int count) {
        // The int, short and float views keep the byte buffer's native order; counts are in
        // elements, so the byte size is the count times the element size.
        return newByteBuffer(count * 4).asIntBuffer();
    }

    public static ShortBuffer newShortBuffer(int count) {
        return newByteBuffer(count * 2).asShortBuffer();
    }

    public static FloatBuffer newFloatBuffer(int count) {
        return newByteBuffer(count * 4).asFloatBuffer();
    }

    public static void putFloats(float[] src, int srcOffset, FloatBuffer dst, int count) {
        // Copies count floats starting at srcOffset into dst at its current position, which then
        // advances.
        dst.put(src, srcOffset, count);
    }

    /**
     * IEEE 754 half precision, rounded to nearest; too large values become infinity and too small
     * ones zero (no subnormals).
     */
    public static short toHalfFloat(float value) {
        int bits = Float.floatToIntBits(value);
        // The float's sign bit moves to bit 15, and the exponent is rebiased from 127 to 15.
        int sign = (bits >>> 16) & 0x8000;
        int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
        int mantissa = bits & 0x7fffff;
        // An all-ones exponent means infinity or NaN; setting 0x200 for NaN keeps the half
        // mantissa nonzero, so the result is still NaN.
        if (((bits >>> 23) & 0xff) == 0xff) {
            // Infinity or NaN
            return (short) (sign | 0x7c00 | (mantissa != 0 ? 0x200 : 0));
        }
        // Values below 2^-14 would need a subnormal, so they become a zero with the original sign
        // instead.
        if (exponent <= 0) {
            return (short) sign;
        }
        // The 23-bit mantissa is cut to 10 bits, and 0x1000 is the highest bit dropped, so when it
        // is set the result rounds up and ties go up in magnitude. Example: 1.0f gives exponent
        // 15, mantissa 0 and half 0x3C00.
        int half = (exponent << 10) | (mantissa >> 13);
        // Round to nearest; a carry into the exponent is correct, and may reach infinity.
        if ((mantissa & 0x1000) != 0) {
            half++;
        }
        // Example: 65520 gives 0x7BFF plus the round-up, which is 0x7C00, infinity. Exponents too
        // large for 5 bits land here as well.
        if (half >= 0x7c00) {
            half = 0x7c00;
        }
        return (short) (sign | half);
    }
}
