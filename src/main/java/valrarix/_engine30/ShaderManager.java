/*
 * Compiles GLSL text read from asset files into GL programs and keeps each one, wrapped in an
 * AttribBinder, under a name the caller chooses. create reads and compiles the vertex source and
 * then the fragment source, links them, stores the binder and deletes any program it replaces. get
 * returns what create stored. Both methods are synchronized on the manager, so the map is never
 * seen half updated.
 */
package valrarix._engine30;

import java.io.IOException;
import java.util.HashMap;

/**
 * Builds shader programs from GLSL sources in the assets ("shaders/NAME.glsl") and keeps them by
 * program name.
 */
public class ShaderManager {
    /**
     * Maps a name to its binder; create replaces entries, and nothing here removes them.
     */
    private final HashMap<String, AttribBinder> programs = new HashMap<String, AttribBinder>();

    /**
     * Compiles the sources vertexName and fragmentName, links them as the program name and
     * replaces (and frees) an older program of that name. Compile and link errors are logged; the
     * program is kept anyway and draws nothing. A missing source file throws.
     */
    public synchronized AttribBinder create(String name, String vertexName, String fragmentName) {
        int vertexShader = compile(GL20.GL_VERTEX_SHADER, vertexName);
        int fragmentShader = compile(GL20.GL_FRAGMENT_SHADER, fragmentName);
        int program = GL20.gl.glCreateProgram();
        GL20.gl.glAttachShader(program, vertexShader);
        GL20.gl.glAttachShader(program, fragmentShader);
        GL20.gl.glLinkProgram(program);
        int[] status = new int[1];
        GL20.gl.glGetProgramiv(program, GL20.GL_LINK_STATUS, status, 0);
        // A link status of 0 means the link failed, which is only logged.
        if (status[0] == 0) {
            DebugLog.error("ShaderManager: ERROR linking " + name + ": "
                    + GL20.gl.glGetProgramInfoLog(program));
        }
        // The program keeps the compiled code; the shaders are freed along with it.
        GL20.gl.glDeleteShader(vertexShader);
        GL20.gl.glDeleteShader(fragmentShader);

        AttribBinder binder = new AttribBinder(program);
        // put returns the binder previously stored under this name, and its program is deleted
        // only after the new binder is in the map.
        AttribBinder old = programs.put(name, binder);
        if (old != null) {
            GL20.gl.glDeleteProgram(old.program);
        }
        return binder;
    }

    /**
     * The program called name, or null if none was created.
     */
    public synchronized AttribBinder get(String name) {
        return programs.get(name);
    }

    private static int compile(int type, String sourceName) {
        String source;
        try {
            // create compiles the vertex source first, so a missing vertex file throws before any
            // GL object is made. The IOException is rethrown unchecked, which is why create
            // declares no checked exception.
            source = new String(AssetLoader.readAsset("shaders/" + sourceName + ".glsl"), "UTF-8");
        } catch (IOException ioe) {
            throw new RuntimeException("Missing shader source " + sourceName, ioe);
        }
        int shader = GL20.gl.glCreateShader(type);
        GL20.gl.glShaderSource(shader, source);
        GL20.gl.glCompileShader(shader);
        int[] status = new int[1];
        GL20.gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, status, 0);
        // As with linking, a failed compile is only logged, and the shader id is still returned to
        // be attached.
        if (status[0] == 0) {
            DebugLog.error("ShaderManager: ERROR compiling " + sourceName + ": "
                    + GL20.gl.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
