/*
 * Supplies a fixed light direction, normalized once at construction.
 */
package valrarix._engine30;

/**
 * The scene's one directional light.
 */
public class Light {
    /**
     * World space, unit length, pointing from the lit surface toward the light: above the scene
     * and toward the viewer on -Y.
     */
    private final Vector3 direction = new Vector3(0.3f, -0.6f, 0.75f);

    public Light() {
        // The raw vector's length is about 1.006, so normalizing changes it only slightly.
        direction.normalize();
    }

    /**
     * The live vector; callers copy it before changing it.
     */
    public Vector3 getDirection() {
        return direction;
    }
}
