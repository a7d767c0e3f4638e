/*
 * Keeps a camera's eye, target, up vector and lens settings, and turns them into the view and
 * projection matrices a renderer reads. Every setter funnels into update, which rewrites the
 * matrices only in mode 1. The mode therefore decides whether the stored values or hand-written
 * matrices count.
 */
package valrarix._engine30;

/**
 * A view and a projection matrix. RenderContext keeps a reference to its camera and reads both
 * matrices at draw time.
 *
 * Mode 0 keeps whatever is written into the matrices by hand (getViewMatrix, getProjectionMatrix);
 * the setters only store their values. Mode 1 rebuilds both matrices whenever position, target,
 * up, field of view, clip planes or aspect change: a perspective view from position toward
 * target. The world is Z-up, so up starts as +Z; a new camera sits at the origin looking along +Y
 * with a 60 degree field of view, clip planes 1 and 500, and aspect 1.
 */
public class Camera {
    private int mode;
    private final Vector3 position = new Vector3(0f, 0f, 0f);
    private final Vector3 target = new Vector3(0f, 1f, 0f);
    private final Vector3 up = new Vector3(0f, 0f, 1f);
    private float fieldOfView = 60f;
    private float near = 1f;
    private float far = 500f;
    private float aspectRatio = 1f;
    private final Matrix viewMatrix = new Matrix();
    private final Matrix projectionMatrix = new Matrix();
    /**
     * Scratch output of getOrientation, reused so each call allocates nothing; a second call
     * overwrites what the first returned.
     */
    private final Vector3 orientation = new Vector3();

    public Camera(int mode) {
        this.mode = mode;
        // Builds mode 1's matrices from the defaults at once; in mode 0 both stay identity until
        // written.
        update();
    }

    /**
     * Copies everything, the mode and both matrices included.
     */
    public void set(Camera other) {
        mode = other.mode;
        position.set(other.position);
        target.set(other.target);
        up.set(other.up);
        fieldOfView = other.fieldOfView;
        near = other.near;
        far = other.far;
        aspectRatio = other.aspectRatio;
        // The matrices are copied rather than rebuilt by update, so a mode 0 camera's hand-written
        // matrices carry over too.
        viewMatrix.set(other.viewMatrix);
        projectionMatrix.set(other.projectionMatrix);
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        update();
    }

    public void setTarget(float x, float y, float z) {
        target.set(x, y, z);
        update();
    }

    /**
     * The live vector; read it, don't change it.
     */
    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getTarget() {
        return target;
    }

    /**
     * fovy is the vertical field of view in degrees.
     */
    public void setPerspective(float fovy, float near, float far) {
        this.fieldOfView = fovy;
        this.near = near;
        this.far = far;
        update();
    }

    /**
     * Width over height of the surface.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        update();
    }

    public void lookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY,
                       float targetZ, float upX, float upY, float upZ) {
        position.set(eyeX, eyeY, eyeZ);
        target.set(targetX, targetY, targetZ);
        up.set(upX, upY, upZ);
        update();
    }

    /**
     * The live matrix: RenderContext reads it at draw time, and a mode 0 camera is set up by
     * writing into it.
     */
    public Matrix getViewMatrix() {
        return viewMatrix;
    }

    public Matrix getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * The unit direction the camera looks in (target minus position). Its angle2D() is the yaw in
     * degrees: 90 when looking along +Y. The same vector object is returned each time.
     */
    public Vector3 getOrientation() {
        // Target (3, 4, 0) with the position at the origin gives (3, 4, 0), which normalizes to
        // (0.6, 0.8, 0).
        Vector3.subtract(orientation, target, position);
        orientation.normalize();
        return orientation;
    }

    private void update() {
        if (mode == 1) {
            viewMatrix.setLookAt(position, target, up);
            // Aspect stays 1 until setAspectRatio is called, so a 1080 x 1920 surface looks
            // stretched until it is given 0.5625.
            projectionMatrix.setPerspective(fieldOfView, aspectRatio, near, far);
        }
    }
}
