/*
 * Stores four floats and offers only setting, uniform scaling, division and component-wise
 * blending; what the components mean is left to the caller. Every operation changes the object in
 * place, and lerp writes into a result object the caller supplies.
 */
package valrarix._engine30;

/**
 * A plain 4-vector with public fields. The engine uses it as a true quaternion (QuatMath,
 * TagAnimation), as an axis with an angle in degrees in w (Thing.orientation), as an RGBA colour
 * and as a homogeneous point (w = 1, divided by w after RenderContext.project).
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    /**
     * All four components start at 0.
     */
    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Quaternion(Quaternion other) {
        set(other);
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(Vector3 v, float w) {
        set(v.x, v.y, v.z, w);
    }

    public void set(Quaternion other) {
        set(other.x, other.y, other.z, other.w);
    }

    /**
     * Scales all four components, so a colour keeps its alpha in step with its brightness.
     */
    public void multiply(float scalar) {
        x *= scalar;
        y *= scalar;
        z *= scalar;
        w *= scalar;
    }

    /**
     * Divides all four components. Dividing a projected point by its own w leaves w at 1.
     */
    public void divide(float divisor) {
        // Example: (2, 4, 6, 2) divided by 2 gives (1, 2, 3, 1).
        x /= divisor;
        y /= divisor;
        z /= divisor;
        w /= divisor;
    }

    /**
     * Component-wise: t 0 gives a and 1 gives b. result may be a or b.
     */
    public static void lerp(Quaternion result, Quaternion a, Quaternion b, float t) {
        // All four blended values are computed as arguments before set writes anything, which is
        // why result may be a or b. Example: t 0.5 between (0, 0, 0, 0) and (2, 4, 6, 8) gives (1,
        // 2, 3, 4).
        result.set(Utility.interpolate(a.x, b.x, t),
                Utility.interpolate(a.y, b.y, t),
                Utility.interpolate(a.z, b.z, t),
                Utility.interpolate(a.w, b.w, t));
    }
}
