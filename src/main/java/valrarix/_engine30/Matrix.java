/*
 * Holds one 4x4 transform in a float array and changes it in place. It offers identity and
 * rotation setters, composition steps, and projection and view builders that delegate to
 * android.opengl.Matrix. Readers apply it to points, directions and 4-vectors, or derive the
 * normal matrix. Each instance owns a scratch array so multiply can write into one of its own
 * inputs.
 */
package valrarix._engine30;

/**
 * A 4x4 matrix for column vectors, stored column-major as OpenGL expects (element row r, column c
 * at m[c * 4 + r]). Angles are in degrees.
 *
 * Composition rule: rotate and scale act in the object's own space (M = M·R, M = M·S), translate
 * acts in the parent's space (M = T·M), and setRotation and setIdentity replace the matrix. So
 * setRotation, scale, translate in any order of the last two gives T·R·S: the object is rotated,
 * then scaled, then moved, and the translation is never scaled.
 */
public class Matrix {
    /**
     * Package-private so same-package code, such as multiply and transform here, reads the
     * column-major values directly.
     */
    final float[] m = new float[16];
    private final float[] scratch = new float[16];

    /**
     * Starts as identity.
     */
    public Matrix() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal, the only ones where i % 5 is 0.
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    void set(Matrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /**
     * Replaces the matrix with a rotation of angle degrees, counter-clockwise about the axis
     * (x, y, z) seen from its tip. The axis need not be unit length.
     */
    public void setRotation(float angle, float x, float y, float z) {
        setIdentity();
        rotate(angle, x, y, z);
    }

    public void setRotation(float angle, Vector3 axis) {
        setRotation(angle, axis.x, axis.y, axis.z);
    }

    /**
     * M = M·R: the rotation happens in the object's own space, before what the matrix already
     * does.
     */
    public void rotate(float angle, float x, float y, float z) {
        float length = Vector3.length(x, y, z);
        // Normalizes the axis so any length works; the check skips the division for a zero axis.
        if (length > 0f) {
            x /= length;
            y /= length;
            z /= length;
        }
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        // Rotation about a unit axis. For 90 degrees about +Z, c = 0, s = 1 and t = 1 give r01 =
        // -1 and r10 = 1, which turns +X into +Y.
        float t = 1f - c;
        // rRC = row R, column C of the rotation.
        float r00 = t * x * x + c, r01 = t * x * y - s * z, r02 = t * x * z + s * y;
        float r10 = t * x * y + s * z, r11 = t * y * y + c, r12 = t * y * z - s * x;
        float r20 = t * x * z - s * y, r21 = t * y * z + s * x, r22 = t * z * z + c;
        for (int row = 0; row < 4; row++) {
            // Each row's three old columns are cached before any is overwritten. Column 3 stays
            // untouched because R's fourth row and column are those of identity.
            float a0 = m[row], a1 = m[4 + row], a2 = m[8 + row];
            m[row] = a0 * r00 + a1 * r10 + a2 * r20;
            m[4 + row] = a0 * r01 + a1 * r11 + a2 * r21;
            m[8 + row] = a0 * r02 + a1 * r12 + a2 * r22;
        }
    }

    /**
     * M = M·S: scales the object's own axes.
     */
    public void scale(float x, float y, float z) {
        for (int row = 0; row < 4; row++) {
            // Multiplying columns 0, 1 and 2 by x, y and z right-multiplies by diag(x, y, z, 1),
            // and the translation column stays.
            m[row] *= x;
            m[4 + row] *= y;
            m[8 + row] *= z;
        }
    }

    /**
     * M = T·M: moves the result in the parent's space, so earlier scales do not scale it.
     */
    public void translate(float x, float y, float z) {
        for (int col = 0; col < 16; col += 4) {
            // Row 3 of each column is its w. In an affine matrix only column 3 has w = 1, so only
            // m[12..14] gain x, y and z: after scale(2, 2, 2), translate(1, 0, 0) adds 1, not 2.
            float w = m[col + 3];
            m[col] += x * w;
            m[col + 1] += y * w;
            m[col + 2] += z * w;
        }
    }

    /**
     * Transforms the point in (w = 1). out may be in.
     */
    public void transform(Vector3 in, Vector3 out) {
        float x = in.x, y = in.y, z = in.z;
        out.set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /**
     * Transforms the direction in (w = 0), so translation is left out. out may be in.
     */
    public void transformDirection(Vector3 in, Vector3 out) {
        float x = in.x, y = in.y, z = in.z;
        out.set(m[0] * x + m[4] * y + m[8] * z,
                m[1] * x + m[5] * y + m[9] * z,
                m[2] * x + m[6] * y + m[10] * z);
    }

    /**
     * Replaces the matrix with an orthographic projection (as glOrtho).
     */
    public void setOrtho(float left, float right, float bottom, float top, float near, float far) {
        android.opengl.Matrix.orthoM(m, 0, left, right, bottom, top, near, far);
    }

    /**
     * Replaces the matrix with a perspective projection (as gluPerspective); fovy is the vertical
     * field of view in degrees and aspect is width over height.
     */
    void setPerspective(float fovy, float aspect, float near, float far) {
        // top is the near plane's half-height: fovy 60 at near 1 gives tan 30 degrees, about
        // 0.577, and the right edge is that times aspect.
        float top = near * (float) Math.tan(Math.toRadians(fovy) / 2.0);
        android.opengl.Matrix.frustumM(m, 0, -top * aspect, top * aspect, -top, top, near, far);
    }

    /**
     * Replaces the matrix with a view matrix (as gluLookAt): the eye at e looks at t, and u is the
     * up direction.
     */
    void setLookAt(Vector3 e, Vector3 t, Vector3 u) {
        android.opengl.Matrix.setLookAtM(m, 0, e.x, e.y, e.z, t.x, t.y, t.z, u.x, u.y, u.z);
    }

    /**
     * Writes the inverse transpose of the upper-left 3x3, column-major, for transforming normals.
     */
    void getNormalMatrix(float[] out) {
        float a00 = m[0], a01 = m[4], a02 = m[8];
        float a10 = m[1], a11 = m[5], a12 = m[9];
        float a20 = m[2], a21 = m[6], a22 = m[10];
        // c is the cofactor matrix, and the inverse transpose is c / det. out stores c column by
        // column (out[1] holds c10), which is already the answer.
        float c00 = a11 * a22 - a12 * a21, c01 = a12 * a20 - a10 * a22, c02 = a10 * a21 - a11 * a20;
        float c10 = a02 * a21 - a01 * a22, c11 = a00 * a22 - a02 * a20, c12 = a01 * a20 - a00 * a21;
        float c20 = a01 * a12 - a02 * a11, c21 = a02 * a10 - a00 * a12, c22 = a00 * a11 - a01 * a10;
        // Expands along the first row. For a uniform scale of 2, each diagonal cofactor is 4 and
        // det is 8, so out's diagonal is 0.5.
        float det = a00 * c00 + a01 * c01 + a02 * c02;
        // A zero scale has no inverse; its normals don't matter, since nothing shows.
        float inv = det != 0f ? 1f / det : 0f;
        out[0] = c00 * inv;
        out[1] = c10 * inv;
        out[2] = c20 * inv;
        out[3] = c01 * inv;
        out[4] = c11 * inv;
        out[5] = c21 * inv;
        out[6] = c02 * inv;
        out[7] = c12 * inv;
        out[8] = c22 * inv;
    }

    /**
     * out = a·b, so b is applied first. out may be a or b.
     */
    public static void multiply(Matrix out, Matrix a, Matrix b) {
        // multiplyMM's result must not overlap its inputs, so the product lands first in out's
        // scratch array, which no input shares, and is then copied.
        android.opengl.Matrix.multiplyMM(out.scratch, 0, a.m, 0, b.m, 0);
        System.arraycopy(out.scratch, 0, out.m, 0, 16);
    }

    /**
     * out = m·in for the 4-vector in (a point when w is 1). out may be in.
     */
    public static void transform(Quaternion out, Quaternion in, Matrix m) {
        float[] a = m.m;
        // All four inputs are copied to locals before out.set writes, which is what lets out be
        // the same object as in.
        float x = in.x, y = in.y, z = in.z, w = in.w;
        out.set(a[0] * x + a[4] * y + a[8] * z + a[12] * w,
                a[1] * x + a[5] * y + a[9] * z + a[13] * w,
                a[2] * x + a[6] * y + a[10] * z + a[14] * w,
                a[3] * x + a[7] * y + a[11] * z + a[15] * w);
    }
}
