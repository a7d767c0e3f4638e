/*
 * Gives the engine a single object for its OpenGL ES 2 calls: buffers, textures, shaders,
 * programs, uniforms, attribute pointers, state switches and indexed drawing. Calls run in the
 * order made, against whatever context is current on the calling thread.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The engine's one GL object. Each method passes straight through to android.opengl.GLES20, and
 * the constants are the standard GL values, so GL10 and GLES20 constants may be passed too. All
 * calls must come from the GL thread.
 */
public class GL20 {
    /**
     * The only instance, since the constructor is private; callers write GL20.gl.glX(...).
     */
    public static final GL20 gl = new GL20();

    public static final int GL_ONE = GLES20.GL_ONE;
    public static final int GL_SRC_ALPHA = GLES20.GL_SRC_ALPHA;
    public static final int GL_ONE_MINUS_SRC_ALPHA = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    public static final int GL_DST_COLOR = GLES20.GL_DST_COLOR;
    public static final int GL_BLEND = GLES20.GL_BLEND;
    public static final int GL_DEPTH_TEST = GLES20.GL_DEPTH_TEST;
    public static final int GL_TRIANGLES = GLES20.GL_TRIANGLES;
    public static final int GL_UNSIGNED_SHORT = GLES20.GL_UNSIGNED_SHORT;
    public static final int GL_FLOAT = GLES20.GL_FLOAT;
    public static final int GL_ARRAY_BUFFER = GLES20.GL_ARRAY_BUFFER;
    public static final int GL_ELEMENT_ARRAY_BUFFER = GLES20.GL_ELEMENT_ARRAY_BUFFER;
    public static final int GL_STATIC_DRAW = GLES20.GL_STATIC_DRAW;
    public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
    public static final int GL_TEXTURE0 = GLES20.GL_TEXTURE0;
    public static final int GL_TEXTURE_MIN_FILTER = GLES20.GL_TEXTURE_MIN_FILTER;
    public static final int GL_TEXTURE_MAG_FILTER = GLES20.GL_TEXTURE_MAG_FILTER;
    public static final int GL_LINEAR = GLES20.GL_LINEAR;
    public static final int GL_LINEAR_MIPMAP_LINEAR = GLES20.GL_LINEAR_MIPMAP_LINEAR;
    public static final int GL_VERTEX_SHADER = GLES20.GL_VERTEX_SHADER;
    public static final int GL_FRAGMENT_SHADER = GLES20.GL_FRAGMENT_SHADER;
    public static final int GL_COMPILE_STATUS = GLES20.GL_COMPILE_STATUS;
    public static final int GL_LINK_STATUS = GLES20.GL_LINK_STATUS;

    private GL20() {
    }

    /**
     * Vertex data is always uploaded as 32-bit floats; half floats would lose too much precision
     * on large positions, and not every device has GL_OES_vertex_half_float.
     */
    public boolean useHalfFloat() {
        return false;
    }

    public void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    public void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    public void glDepthMask(boolean flag) {
        GLES20.glDepthMask(flag);
    }

    public void glClear(int mask) {
        // The mask is a bit set such as GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT,
        // which GL20 itself does not define.
        GLES20.glClear(mask);
    }

    public void glClearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    public int glGetError() {
        // Returns and clears one recorded error flag per call, and GL_NO_ERROR (0) once none
        // remain, so a check loops until 0.
        return GLES20.glGetError();
    }

    public void glFinish() {
        // Blocks the calling thread until all earlier GL commands have finished.
        GLES20.glFinish();
    }

    public void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    public void glGenBuffers(int n, IntBuffer buffers) {
        // Writes n new buffer names into the IntBuffer, starting from its current position.
        GLES20.glGenBuffers(n, buffers);
    }

    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        GLES20.glDeleteBuffers(n, buffers, offset);
    }

    public void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    public void glBufferData(int target, int size, Buffer data, int usage) {
        // size is in bytes, not elements: 100 floats need 400.
        GLES20.glBufferData(target, size, data, usage);
    }

    public void glGenTextures(int n, int[] textures, int offset) {
        GLES20.glGenTextures(n, textures, offset);
    }

    public void glDeleteTextures(int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
    }

    public void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public void glActiveTexture(int texture) {
        // Takes GL_TEXTURE0 plus the unit number, not the bare number: unit 1 is GL_TEXTURE0 + 1.
        GLES20.glActiveTexture(texture);
    }

    public void glTexParameteri(int target, int pname, int param) {
        // GL_LINEAR_MIPMAP_LINEAR as the min filter needs every mip level uploaded; otherwise the
        // texture is incomplete.
        GLES20.glTexParameteri(target, pname, param);
    }

    public void glCompressedTexImage2D(int target, int level, int internalformat, int width,
                                       int height, int border, int imageSize, Buffer data) {
        // Used for compressed data such as a .ktx mip level. imageSize is that level's byte count,
        // and border must be 0.
        GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border,
                imageSize, data);
    }

    public int glCreateShader(int type) {
        // Returns 0 when no shader could be made.
        return GLES20.glCreateShader(type);
    }

    public void glShaderSource(int shader, String source) {
        GLES20.glShaderSource(shader, source);
    }

    public void glCompileShader(int shader) {
        GLES20.glCompileShader(shader);
    }

    public void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // With GL_COMPILE_STATUS, params[offset] becomes 1 on success and 0 on failure;
        // glGetShaderInfoLog then says why.
        GLES20.glGetShaderiv(shader, pname, params, offset);
    }

    public String glGetShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    public void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    public void glLinkProgram(int program) {
        GLES20.glLinkProgram(program);
    }

    public void glGetProgramiv(int program, int pname, int[] params, int offset) {
        GLES20.glGetProgramiv(program, pname, params, offset);
    }

    public String glGetProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    public void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    public void glUseProgram(int program) {
        // Program 0 unbinds any program.
        GLES20.glUseProgram(program);
    }

    public int glGetAttribLocation(int program, String name) {
        // Returns -1 when name is not an active attribute, for example one the linker dropped
        // because the shader never reads it.
        return GLES20.glGetAttribLocation(program, name);
    }

    public int glGetUniformLocation(int program, String name) {
        // Returns -1 for an inactive uniform, and GL ignores any glUniform call made with location
        // -1.
        return GLES20.glGetUniformLocation(program, name);
    }

    public void glUniform1i(int location, int x) {
        GLES20.glUniform1i(location, x);
    }

    public void glUniform1f(int location, float x) {
        GLES20.glUniform1f(location, x);
    }

    public void glUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void glUniform4f(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value,
                                   int offset) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value,
                                   int offset) {
        // OpenGL ES 2 requires transpose to be false. Matrix already stores column-major, so its
        // array passes as is.
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    public void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public void glVertexAttribPointer(int index, int size, int type, boolean normalized,
                                      int stride, int offset) {
        // This overload reads from the buffer bound to GL_ARRAY_BUFFER. stride and offset are in
        // bytes within it, e.g. stride 12 and offset 0 for tightly packed xyz floats.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    public void glDrawElements(int mode, int count, int type, int offset) {
        // Reads count indices from the bound GL_ELEMENT_ARRAY_BUFFER, starting offset bytes in.
        // With GL_UNSIGNED_SHORT each index takes 2 bytes, so index 10 starts at byte 20.
        GLES20.glDrawElements(mode, count, type, offset);
    }
}
