/*
 * Exercises the engine's meshes, camera, matrices, animator, textures and shaders on Robolectric,
 * with GLES20 replaced by RecordingGL. RecordingGL hands out every id from one counter and logs
 * each call that matters as a string. It also stores shader sources so that a program's text is
 * its attached shaders joined, and it answers attribute and uniform look-ups from that text. setUp
 * resets the static log, sources and counter and builds a fresh RenderContext, so ids restart at 1
 * and each test sees only its own calls. Results are compared as the log's list string, or as
 * points within 1e-4.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The engine as the wallpaper drives it, over a GL stand-in that records calls and answers
 * attribute and uniform look-ups from the GLSL sources attached to each program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTest.RecordingGL.class)
public class EngineTest {

    /**
     * Replaces only the annotated GLES20 methods; any other GL call goes to Robolectric's own
     * GLES20.
     */
    @Implements(GLES20.class)
    public static class RecordingGL {
        /**
         * Entries read as "name args", and tests compare the whole list as a string such as
         * "[useProgram 3, uniform1i 0]".
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Keyed by shader or program id; a program's entry starts empty and grows as shaders are
         * attached.
         */
        static final HashMap<Integer, String> sources = new HashMap<Integer, String>();
        /**
         * One counter for textures, shaders and programs, so within a test no two objects share an
         * id.
         */
        static int lastId = 0;

        @Implementation protected static void glGenTextures(int n, int[] ids, int offset) {
            // Fills n slots from offset with the next counter values; nothing is logged, so a
            // texture's first logged call is its bind.
            for (int i = 0; i < n; i++) ids[offset + i] = ++lastId;
        }
        @Implementation protected static void glBindTexture(int target, int id) { calls.add("bindTexture " + id); }
        /**
         * Only the first id is logged, which is enough for the single texture deleted at a time.
         */
        @Implementation protected static void glDeleteTextures(int n, int[] ids, int offset) { calls.add("deleteTexture " + ids[offset]); }
        /**
         * The unit is logged as an index: GL_TEXTURE0 + 1 is logged as "activeTexture 1".
         */
        @Implementation protected static void glActiveTexture(int unit) { calls.add("activeTexture " + (unit - GLES20.GL_TEXTURE0)); }
        @Implementation protected static void glCompressedTexImage2D(int target, int level, int format, int w, int h,
                int border, int size, Buffer data) {
            // Level and size are logged; the data is ignored.
            calls.add("upload " + level + " " + w + "x" + h);
        }
        @Implementation protected static int glCreateShader(int type) { return ++lastId; }
        @Implementation protected static void glShaderSource(int shader, String source) { sources.put(shader, source); }
        /**
         * Every query reports 1, so shader compile checks pass.
         */
        @Implementation protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = 1; }
        /**
         * The empty entry lets glAttachShader append to it.
         */
        @Implementation protected static int glCreateProgram() { sources.put(++lastId, ""); return lastId; }
        @Implementation protected static void glAttachShader(int program, int shader) {
            // Sources are joined in attach order, so a program's text holds both its vertex and
            // fragment shader.
            sources.put(program, sources.get(program) + sources.get(shader));
        }
        /**
         * Every query reports 1, so link checks pass.
         */
        @Implementation protected static void glGetProgramiv(int program, int pname, int[] params, int offset) { params[offset] = 1; }
        @Implementation protected static void glUseProgram(int program) { calls.add("useProgram " + program); }
        @Implementation protected static void glDeleteProgram(int program) { calls.add("deleteProgram " + program); }
        @Implementation protected static int glGetAttribLocation(int program, String name) { return location(program, name); }
        @Implementation protected static int glGetUniformLocation(int program, String name) { return location(program, name); }
        private static int location(int program, String name) {
            // The name must appear as a whole word anywhere in the program text, with (?s) letting
            // the match span lines. A found name gets name.hashCode() & 0xffff, a fixed value from
            // 0 to 65535. A missing one gets -1, as GL returns for an absent location. The name
            // goes into the regex as it is.
            return sources.get(program).matches("(?s).*\\b" + name + "\\b.*") ? name.hashCode() & 0xffff : -1;
        }
        /**
         * The uniform calls log only the value, not the location.
         */
        @Implementation protected static void glUniform1i(int location, int x) { calls.add("uniform1i " + x); }
        @Implementation protected static void glUniform1f(int location, float x) { calls.add("uniform1f " + x); }
        @Implementation protected static void glDrawElements(int mode, int count, int type, int offset) { calls.add("draw " + count); }
    }

    private RenderContext context;

    @Before
    public void setUp() {
        // AssetLoader needs the application context before any model or texture asset can be
        // opened.
        AssetLoader.setContext(RuntimeEnvironment.getApplication());
        RecordingGL.calls.clear();
        RecordingGL.sources.clear();
        // The id counter restarts so each test's ids begin at 1.
        RecordingGL.lastId = 0;
        context = new RenderContext();
    }

    private static void assertNear(float[] expected, float... actual) {
        assertArrayEquals(expected, actual, 1e-4f);
    }

    /** Two frames of three vertices; tags tag_bullet2, tag_arc, tag_bullet1 at (t, frame, 7). */
    private static byte[] twoFrameModel() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header words: the first word, then 2 frames, 3 vertices, 3 indices, and 0 in the field
        // the im_tags check also expects to be 0.
        for (int i : new int[] { 0x4D444C31, 2, 3, 3, 0 }) out.writeInt(i);
        // 2 frames × 3 vertices × 3 coordinates = 18 floats, valued 0 to 17.
        for (int i = 0; i < 18; i++) out.writeFloat(i);
        // Three bytes per vertex per frame; with the 12 bytes of positions this is the 15-byte
        // stride skipped in the im_tags check.
        out.write(new byte[18]);
        // Two floats per vertex, the 8 bytes per vertex skipped in the im_tags check.
        for (int i = 0; i < 6; i++) out.writeFloat(0f);
        // Indices 0, 1, 2: one triangle.
        for (int i = 0; i < 3; i++) out.writeShort(i);
        String[] names = { "tag_bullet2", "tag_arc", "tag_bullet1" };
        out.writeInt(names.length);
        for (int t = 0; t < names.length; t++) {
            out.writeUTF(names[t]);
            for (int f = 0; f < 2; f++) {
                // Each frame's tag record is nine floats (36 bytes), beginning with the position
                // (t, f, 7); so tag_arc, the second name (t = 1), sits at (1, 1, 7) in frame 1.
                for (float v : new float[] { t, f, 7f, 0f, 0f, 1f, 0f, 1f, 0f }) out.writeFloat(v);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void modelLoadsThroughMeshManagerWithItsTags() throws Exception {
        // The suit's tag placeholder, loaded as the scene asks for it: a tag read at a frame gives
        // the position stored in the file for that frame.
        Mesh tags = context.meshes.getCachedMesh("im_tags");
        // The asset holds 373 animation frames.
        assertEquals(373, tags.getFrameCount());
        DataInputStream in = new DataInputStream(AssetLoader.openAsset("im_tags.model"));
        // The first word is skipped; then come the frame, vertex and index counts.
        in.skipBytes(4);
        int frames = in.readInt(), vertices = in.readInt(), indices = in.readInt();
        assertEquals(0, in.readInt());
        // Skips to the first tag name: 15 bytes per vertex per frame, 8 per vertex, 2 per index
        // and 4 for the tag count. For the two-frame model that is 2 × 3 × 15 + 24 + 6 + 4 = 124
        // bytes.
        in.skipBytes(frames * vertices * 15 + vertices * 8 + indices * 2 + 4);
        String first = in.readUTF();
        // Skips 198 frame records of 36 bytes to reach the first tag's position at frame 198.
        in.skipBytes(198 * 36);
        Vector3 v = new Vector3();
        tags.getTagAnimation(first).getPosition(v, 198);
        // The three floats are read in order x, y, z as the array is built, which matches the
        // order of the vector's fields.
        assertNear(new float[] { in.readFloat(), in.readFloat(), in.readFloat() }, v.x, v.y, v.z);

        // Prefix look-ups in file order, two frames drawn blended.
        MeshData data = Mesh.readMeshData("two", new ByteArrayInputStream(twoFrameModel()));
        // Loading from data registers the mesh under the data's name, two, so the cache look-up
        // returns the same object.
        Mesh mesh = context.meshes.loadFromData(data, false, null);
        assertSame(mesh, context.meshes.getCachedMesh("two"));
        assertEquals(2, mesh.getFrameCount());
        // The prefix search keeps file order, so tag_bullet2 comes before tag_bullet1 even though
        // tag_arc between them is skipped.
        assertArrayEquals(new TagAnimation[] { mesh.getTagAnimation("tag_bullet2"), mesh.getTagAnimation("tag_bullet1") },
                mesh.getTags("tag_bullet"));
        mesh.getTagAnimation("tag_arc").getPosition(v, 1);
        assertNear(new float[] { 1f, 1f, 7f }, v.x, v.y, v.z);
        // The calls made while building the shader are cleared so only the draw's calls remain.
        AttribBinder blended = context.shaders.create("simple_anim", "animblended_vs", "simple_ps");
        RecordingGL.calls.clear();
        // Drawing frames 0 and 1 with blend 0.25 sets one float uniform to 0.25 and draws the 3
        // indices.
        mesh.draw(blended, 0, 1, 0.25f);
        assertEquals("[uniform1f 0.25, draw 3]", RecordingGL.calls.toString());
    }

    @Test
    public void cameraOnTheContextProjectsAKnownPoint() {
        // Unlike the mode 0 camera below, this one builds its view from position and target.
        Camera camera = new Camera(1);
        camera.setPosition(0f, 0f, 0f);
        camera.setTarget(0f, 10f, 0f);
        // A 90° field of view with near 1 and far 500; the later aspect ratio of 2 halves the x
        // scale.
        camera.setPerspective(90f, 1f, 500f);
        camera.setAspectRatio(2f);
        assertEquals(90f, camera.getOrientation().angle2D(), 1e-3f);
        // This translation does not reach the result, so setCamera starts the model matrix afresh;
        // only the translate after it moves the point.
        context.translate(5f, 5f, 5f);
        context.setCamera(camera);
        context.translate(1f, 0f, 0f);
        // World (1, 10, 1): 10 ahead of the camera, 1 right, 1 up (z is up).
        Quaternion point = new Quaternion(0f, 10f, 1f, 1f);
        context.project(point, point);
        // View depth 10 gives w = 10. x = 1 × 1 / 2 = 0.5 and y = 1. z = 10 × 501/499 − 1000/499 =
        // 4010/499.
        assertNear(new float[] { 0.5f, 1f, 4010f / 499f, 10f }, point.x, point.y, point.z, point.w);

        // A mode 0 camera keeps its hand-set matrices, read when used.
        Camera sprite = new Camera(0);
        context.setCamera(sprite);
        sprite.setPosition(3f, 3f, 3f);
        // The ortho matrix set after setCamera still applies: x 1 over half-width 2 gives 0.5 and
        // y 0.5 over half-height 1 gives 0.5, while position (3, 3, 3) does not shift the point.
        sprite.getProjectionMatrix().setOrtho(-2f, 2f, -1f, 1f, -1f, 1f);
        point.set(1f, 0.5f, 0f, 1f);
        context.project(point, point);
        assertNear(new float[] { 0.5f, 0.5f, 0f, 1f }, point.x, point.y, point.z, point.w);
    }

    @Test
    public void matrixCompositionRotatesAndScalesLocallyAndTranslatesInTheParent() {
        Matrix m = new Matrix();
        m.rotate(90f, 0f, 0f, 1f);
        m.scale(2f, 2f, 2f);
        m.translate(0f, 0f, -10f);
        Vector3 v = new Vector3(1f, 0f, 0f);
        m.transform(v, v);
        // The point is scaled to (2, 0, 0), turned 90° about z to (0, 2, 0), then moved to (0, 2,
        // −10), whatever the order of the calls.
        assertNear(new float[] { 0f, 2f, -10f }, v.x, v.y, v.z);

        // translate then scale: the translation is not scaled (drawTower).
        m.setIdentity();
        m.translate(-40f, 145f, -92f);
        m.scale(16f, 16f, 16f);
        v.set(1f, 0f, 0f);
        m.transform(v, v);
        // 1 × 16 − 40 = −24: the point is scaled, the translation is not.
        assertNear(new float[] { -24f, 145f, -92f }, v.x, v.y, v.z);
        // setRotation replaces the whole matrix, so the earlier translation and scale are gone and
        // (0, 1, 0) only turns to (0, 0, 1).
        m.setRotation(90f, 1f, 0f, 0f);
        v.set(0f, 1f, 0f);
        m.transform(v, v);
        assertNear(new float[] { 0f, 0f, 1f }, v.x, v.y, v.z);
        // translate then rotate: the rotation turns the object about its own origin.
        m.setIdentity();
        m.translate(1f, 0f, 0f);
        m.rotate(90f, 0f, 0f, 1f);
        v.set(1f, 0f, 0f);
        m.transform(v, v);
        // (1, 0, 0) turns to (0, 1, 0), then moves by (1, 0, 0).
        assertNear(new float[] { 1f, 1f, 0f }, v.x, v.y, v.z);

        // multiply(out, a, b): b first; out may be b.
        Matrix a = new Matrix();
        a.translate(1f, 0f, 0f);
        Matrix b = new Matrix();
        b.scale(2f, 2f, 2f);
        // b is both input and output; b's scale acts first: (1, 0, 0) becomes (2, 0, 0), then a
        // adds 1, giving (3, 0, 0).
        Matrix.multiply(b, a, b);
        Quaternion q = new Quaternion(1f, 0f, 0f, 1f);
        Matrix.transform(q, q, b);
        assertNear(new float[] { 3f, 0f, 0f, 1f }, q.x, q.y, q.z, q.w);

        // The context's model matrix follows the same rule.
        context.setCamera(new Camera(0));
        context.rotate(90f, 0f, 0f, 1f);
        context.translate(0f, 0f, 1f);
        context.scale(3f, 3f, 3f);
        q.set(1f, 0f, 0f, 1f);
        context.project(q, q);
        // Scale to (3, 0, 0), rotate to (0, 3, 0), translate to (0, 3, 1); a fresh mode 0 camera
        // leaves the point unchanged.
        assertNear(new float[] { 0f, 3f, 1f, 1f }, q.x, q.y, q.z, q.w);
    }

    @Test
    public void animatorWalksItsFramesAndFinishes() {
        Animator ricochet = new Animator(0, 19, 0.3f, false);
        ricochet.update(0.15f);
        // 0.15 s of 0.3 s is progress 0.5, or 0.5 × 19 = 9.5 frames: frame 9, next 10, blend 0.5.
        assertNear(new float[] { 0.5f, 9f, 10f, 0.5f }, ricochet.getProgress(), ricochet.getFrame(),
                ricochet.getNextFrame(), ricochet.getBlend());
        // 0.35 s passes the 0.3 s length: progress stops at 1, both frames at 19 and blend 0.
        ricochet.update(0.2f);
        assertNear(new float[] { 1f, 19f, 19f, 0f }, ricochet.getProgress(), ricochet.getFrame(),
                ricochet.getNextFrame(), ricochet.getBlend());
        // start returns to the first frame.
        ricochet.start();
        assertEquals(0, ricochet.getFrame());

        // A hold and the looping wave both finish, so the scene can chain the next animation.
        Animator hold = new Animator(198, 198, 1.0f, false);
        Animator waveLoop = new Animator(225, 245, 2.05f, false, true);
        hold.update(0.5f);
        // A one-frame range never moves: next frame stays 198 and blend stays 0.
        assertEquals(198, hold.getNextFrame());
        assertEquals(0f, hold.getBlend(), 0f);
        hold.update(0.5f);
        waveLoop.update(2.1f);
        assertTrue(hold.getProgress() >= 1f && waveLoop.getProgress() >= 1f);
        // After 2.1 s of a 2.05 s range the looping form also ends on its last frame, 245.
        assertEquals(245, waveLoop.getFrame());
    }

    @Test
    public void textureBindsThroughTheKtxLoaderOnce() {
        context.textures.bind("loading");
        LoadedTexture loaded = context.textures.textures.get("loading");
        int id = loaded.textureId;
        assertTrue(id > 0);
        List<String> calls = RecordingGL.calls;
        // Generated and bound before the upload, the full mip chain down to 1x1, then bound.
        assertEquals("bindTexture " + id, calls.get(0));
        assertEquals("upload 0 " + loaded.width + "x" + loaded.height, calls.get(1));
        // The number of levels is the bit length of the larger side; a 256-pixel side gives 9
        // levels, 0 to 8, with level 8 at 1x1 as entry 9 after the first bind.
        int levels = 32 - Integer.numberOfLeadingZeros(Math.max(loaded.width, loaded.height));
        assertEquals("upload " + (levels - 1) + " 1x1", calls.get(levels));
        assertEquals("bindTexture " + id, calls.get(calls.size() - 1));
        calls.clear();
        // A texture already loaded is only bound again; nothing is uploaded.
        context.textures.bind("loading");
        assertEquals("[bindTexture " + id + "]", calls.toString());
        context.textures.unloadTexture("loading");
        // The delete is the second call logged after the clear.
        assertEquals("deleteTexture " + id, calls.get(1));
    }

    @Test
    public void shaderProgramIsBuiltFromItsSources() {
        AttribBinder tint = context.shaders.create("tint", "simple_vs", "tint_ps");
        assertSame(tint, context.shaders.get("tint"));
        // The program text holds both sources, so the vertex shader's a_position is found in it.
        assertTrue(RecordingGL.sources.get(tint.program).contains("a_position"));
        context.shaders.create("p_basic", "particle_basic_vs", "particle_basic_ps");
        // Creating under a name already in use builds a new binder and deletes the old program.
        AttribBinder again = context.shaders.create("tint", "simple_vs", "tint_ps");
        assertNotSame(tint, again);
        assertTrue(RecordingGL.calls.contains("deleteProgram " + tint.program));

        // A sampler setter activates its unit, so the bind that follows lands there; a slot the
        // program lacks (no normal map in tint) sets no uniform.
        RecordingGL.calls.clear();
        context.useShader(again);
        again.setTextureUnit(15, 0);
        again.setTextureUnit(16, 1);
        // Slot 15 exists in tint, giving uniform1i 0 and then activeTexture 0; slot 16 is missing,
        // so only activeTexture 1 is logged.
        assertEquals("[useProgram " + again.program + ", uniform1i 0, activeTexture 0, activeTexture 1]",
                RecordingGL.calls.toString());
    }

    @Test
    public void faultsInTheRules() throws Exception {
        // unloadMesh forgets the mesh and the one-entry cache, so the same name loads anew.
        String name = "im_tags_pose";
        Mesh first = context.meshes.getCachedMesh(name);
        context.meshes.unloadMesh(name, false);
        // After unloading, the name is no longer reported as loaded.
        assertFalse(context.meshes.isLoaded(name));
        assertNotSame(first, context.meshes.getCachedMesh(name));
        // A model that can't be read gives the fallback triangle under the name asked for.
        assertTrue(context.meshes.getCachedMesh("no_such_model") != null && context.meshes.isLoaded("no_such_model"));

        // Each frame of a two-frame mesh gets the tangents it would get alone, and its colours are
        // laid out again for every frame.
        float[] positions = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, -1, 0, 0 };
        // Three bytes per vertex per frame, nine per frame: frame 0 points along +z, frame 1 along
        // (0, −90, 90).
        byte[] normals = { 0, 0, 127, 0, 0, 127, 0, 0, 127, 0, -90, 90, 0, -90, 90, 0, -90, 90 };
        float[] uv = { 0, 0, 1, 0, 0, 1 };
        short[] triangle = { 0, 1, 2 };
        // Two frames with one 12-byte colour array, four bytes for each of the three vertices,
        // given once.
        MeshData two = new MeshData(positions, normals, null, null, null, uv, new byte[12], triangle, 2);
        // The same data as frame 1 alone: values 9 to 17 of positions and normals, one frame, no
        // colours.
        MeshData alone = new MeshData(Arrays.copyOfRange(positions, 9, 18), Arrays.copyOfRange(normals, 9, 18),
                null, null, null, uv, null, triangle, 1);
        two.generateTangents();
        alone.generateTangents();
        // Four tangent floats per vertex, so frame 1's values run from 3 × 4 = 12 to 24.
        assertArrayEquals(alone.tangents, Arrays.copyOfRange(two.tangents, 12, 24));
        // 2 frames × 3 vertices × 13 floats = 78, so the colours count in each frame though given
        // once.
        assertEquals(2 * 3 * (3 + 2 + 4 + 4), two.getInterleaved(false).length);

        // A cube map's size word counts one face, so the next level starts after all six.
        ByteBuffer ktx = ByteBuffer.allocate(64 + 4 + 6 * 8 + 4 + 6 * 4);
        // Thirteen words from offset 16 end at 68, so the last one, 8, lands at offset 64 as level
        // 0's size word.
        ktx.position(16);
        for (int v : new int[] { 0, 1, 0, 0x8D64, 0x1907, 4, 4, 0, 0, 6, 2, 0, 8 }) ktx.putInt(v);
        ktx.position(ktx.position() + 6 * 8);
        // Level 1's size word sits after six faces of 8 bytes, not after one, as the assert relies
        // on.
        ktx.putInt(4);
        assertEquals(4, new KtxHeader(ktx).mipLevels[1].size);

        // A single-frame mesh has no animation frames to blend.
        assertEquals(0, first.getFrameCount());

        // Curves clamp past their end (an effect outlives its curve) and blend neighbouring keys.
        float[] fade = { 1.25f, 0.75f, 0.25f, 0f };
        // Past the end at 1.3 the curve gives its last key, 0; at 0.5, between keys 0.75 and 0.25
        // of four even keys, it gives 0.5.
        assertNear(new float[] { 0f, 0.5f }, Utility.sampleCurve(1.3f, fade, true), Utility.sampleCurve(0.5f, fade, true));
    }
}
