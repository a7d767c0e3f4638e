/*
 * Wraps one GL program. The constructor looks up the location of every named slot once; the bind
 * and set methods then take a slot number, translate it through those tables and issue the GL
 * call. The name tables are static, so every program agrees on slot numbers. Attribute slots 0 to
 * 14 and uniform slots 15 to 43 sit in separate arrays, and the size table gives each attribute's
 * component count. glUniform calls apply to the program currently in use, so this program must be
 * current when the setters run.
 */
package valrarix._engine30;

/**
 * A linked shader program and the locations of its inputs, reached through integer slots shared
 * by every program. The slot names in the GLSL sources are:
 *
 * attributes: 0 a_position (vec3), 1 a_normal (vec3), 2 a_color (vec4), 3 a_tangent (vec4),
 * 4 a_texcoord (vec2), 5 a_position2, 6 a_normal2, 7 a_tangent2 (the next frame when blending),
 * 13 a_boneIndices (vec4), 14 a_boneWeights (vec4);
 *
 * uniforms: 15 u_diffuse, 16 u_normalMap, 20 u_specMap (sampler2D), 32 u_vector (vec3: light
 * direction in view space, or a particle's position), 34 u_scale (vec3), 35 u_angle (float,
 * degrees), 36 u_blend (float, frame blend 0..1), 42 u_color (vec4), 43 u_color2 (vec4);
 * RenderContext sets u_mvp, u_modelView (mat4) and u_normalMatrix (mat3).
 *
 * A slot the program lacks is skipped silently.
 */
public class AttribBinder {
    /**
     * Sized 15 so that attribute slots 0 to 14 index it directly; slots 8 to 12 stay null.
     */
    private static final String[] ATTRIBUTE_NAMES = new String[15];
    private static final int[] ATTRIBUTE_SIZES = new int[15];
    /**
     * Sized 44 for uniform slots up to 43; every unlisted index, including 0 to 14, stays null.
     */
    private static final String[] UNIFORM_NAMES = new String[44];

    static {
        attribute(0, "a_position", 3);
        attribute(1, "a_normal", 3);
        attribute(2, "a_color", 4);
        attribute(3, "a_tangent", 4);
        attribute(4, "a_texcoord", 2);
        attribute(5, "a_position2", 3);
        attribute(6, "a_normal2", 3);
        attribute(7, "a_tangent2", 4);
        attribute(13, "a_boneIndices", 4);
        attribute(14, "a_boneWeights", 4);
        UNIFORM_NAMES[15] = "u_diffuse";
        UNIFORM_NAMES[16] = "u_normalMap";
        UNIFORM_NAMES[20] = "u_specMap";
        UNIFORM_NAMES[32] = "u_vector";
        UNIFORM_NAMES[34] = "u_scale";
        UNIFORM_NAMES[35] = "u_angle";
        UNIFORM_NAMES[36] = "u_blend";
        UNIFORM_NAMES[42] = "u_color";
        UNIFORM_NAMES[43] = "u_color2";
    }

    /**
     * Keeps the name and the component count at the same slot, so bindAttribute can read the size
     * by slot.
     */
    private static void attribute(int slot, String name, int size) {
        ATTRIBUTE_NAMES[slot] = name;
        ATTRIBUTE_SIZES[slot] = size;
    }

    /**
     * The GL program object these locations belong to.
     */
    final int program;
    /**
     * GL locations by slot, -1 where the program lacks the input.
     */
    private final int[] attributes = new int[ATTRIBUTE_NAMES.length];
    private final int[] uniforms = new int[UNIFORM_NAMES.length];
    private final int mvpLocation;
    private final int modelViewLocation;
    private final int normalMatrixLocation;

    /**
     * program must be linked.
     */
    AttribBinder(int program) {
        this.program = program;
        for (int i = 0; i < attributes.length; i++) {
            // A null name becomes -1 without a GL call, the same value GL returns for a name the
            // program lacks, so both cases are skipped later.
            attributes[i] = ATTRIBUTE_NAMES[i] == null ? -1
                    : GL20.gl.glGetAttribLocation(program, ATTRIBUTE_NAMES[i]);
        }
        for (int i = 0; i < uniforms.length; i++) {
            uniforms[i] = UNIFORM_NAMES[i] == null ? -1
                    : GL20.gl.glGetUniformLocation(program, UNIFORM_NAMES[i]);
        }
        // The matrix uniforms are looked up by name instead of through a slot, because setMatrices
        // is their only setter.
        mvpLocation = GL20.gl.glGetUniformLocation(program, "u_mvp");
        modelViewLocation = GL20.gl.glGetUniformLocation(program, "u_modelView");
        normalMatrixLocation = GL20.gl.glGetUniformLocation(program, "u_normalMatrix");
    }

    /**
     * Feeds the attribute slot from the buffer object vbo: one vertex every strideBytes, starting
     * at offsetBytes, with glType components (GL_FLOAT, ...).
     */
    public void bindAttribute(int slot, int vbo, int glType, boolean normalized, int strideBytes,
                              int offsetBytes) {
        int location = attributes[slot];
        // A slot the program lacks leaves the buffer binding and the attribute arrays untouched.
        if (location < 0) {
            return;
        }
        // glVertexAttribPointer reads from the buffer bound to GL_ARRAY_BUFFER, so the bind must
        // come first, and offsetBytes is then a byte offset into that buffer.
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vbo);
        GL20.gl.glEnableVertexAttribArray(location);
        // The component count comes from the slot table. Slot 4, a_texcoord, takes 2 floats per
        // vertex; with stride 32 and offset 24, vertex n reads bytes 32n+24 to 32n+31.
        GL20.gl.glVertexAttribPointer(location, ATTRIBUTE_SIZES[slot], glType, normalized,
                strideBytes, offsetBytes);
    }

    /**
     * Points the sampler slot at texture unit unit and makes that unit active, so the next
     * textures.bind lands on it.
     */
    public void setTextureUnit(int slot, int unit) {
        int location = uniforms[slot];
        if (location >= 0) {
            GL20.gl.glUniform1i(location, unit);
        }
        // The unit is activated even when the program lacks the sampler, so the next bind still
        // goes to the intended unit; unit 1 makes GL_TEXTURE1 active.
        GL20.gl.glActiveTexture(GL20.GL_TEXTURE0 + unit);
    }

    public void setUniform(int slot, float value) {
        int location = uniforms[slot];
        if (location >= 0) {
            GL20.gl.glUniform1f(location, value);
        }
    }

    public void setUniform(int slot, Vector3 value) {
        int location = uniforms[slot];
        if (location >= 0) {
            GL20.gl.glUniform3f(location, value.x, value.y, value.z);
        }
    }

    public void setUniform(int slot, float x, float y, float z, float w) {
        int location = uniforms[slot];
        if (location >= 0) {
            GL20.gl.glUniform4f(location, x, y, z, w);
        }
    }

    /**
     * A vec4 from the colour's x, y, z, w (r, g, b, a).
     */
    public void setColor(int slot, Quaternion color) {
        // The Quaternion serves here only as a holder for four floats.
        setUniform(slot, color.x, color.y, color.z, color.w);
    }

    /**
     * mvp and modelView are 4x4, normalMatrix 3x3, all column-major.
     */
    void setMatrices(float[] mvp, float[] modelView, float[] normalMatrix) {
        if (mvpLocation >= 0) {
            // A count of 1 and transpose false mean one matrix, taken as column-major just as it
            // is stored.
            GL20.gl.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        }
        if (modelViewLocation >= 0) {
            GL20.gl.glUniformMatrix4fv(modelViewLocation, 1, false, modelView, 0);
        }
        if (normalMatrixLocation >= 0) {
            // normalMatrix must hold at least 9 floats starting at index 0.
            GL20.gl.glUniformMatrix3fv(normalMatrixLocation, 1, false, normalMatrix, 0);
        }
    }
}
