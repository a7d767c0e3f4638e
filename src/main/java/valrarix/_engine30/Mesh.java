/*
 * Loads a mesh from its binary file, uploads it to GL as one vertex buffer and one index buffer,
 * and draws it, optionally blending two animation frames. readMeshData parses the stream into a
 * MeshData. createFromData takes that data, works out the interleaved vertex layout and fills both
 * buffers. bindFrame then points the program's attribute slots at byte offsets inside the single
 * vertex buffer and binds the index buffer, after which drawInstance issues the indexed draw.
 * createFromData must run before any bind or draw, because frame count, offsets and buffer ids are
 * set only there.
 */
package valrarix._engine30;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A mesh of one or more frames in buffer objects, with named tags. This base class keeps every
 * frame as 32-bit floats in one vertex buffer and can blend two frames: bindFrame feeds frame f0
 * to the position, normal and tangent slots (0, 1, 3) and frame f1 to their "next frame" slots
 * (5, 6, 7), with the blend factor in uniform 36. VboMesh is the single-frame kind.
 */
public class Mesh {
    protected String name;
    /**
     * Shared with the MeshData it came from, since the map is assigned rather than copied; it is
     * null until createFromData, and getTagAnimation and getTags both allow for that.
     */
    protected LinkedHashMap<String, TagAnimation> tags;
    /**
     * Vertices in one frame.
     */
    protected int vertexCount;
    protected int indexBufferId;
    /**
     * GL type of the vertex components.
     */
    protected int dataType = GL20.GL_FLOAT;
    /**
     * Number of shorts in the index buffer, three per triangle; drawInstance draws exactly this
     * many.
     */
    protected int indexCount;

    /**
     * Holds every frame: frame n starts vertexCount * n * stride bytes into the buffer.
     */
    private int vertexBufferId;
    /**
     * Set only by createFromData; while it is 0, bindFrame treats every frame number as out of
     * range and getLastFrame gives -1.
     */
    private int frameTotal;
    /**
     * Bytes per vertex and the byte offsets of the attributes within a vertex, in the order of
     * MeshData.buildInterleaved; -1 when absent.
     */
    private int stride;
    private int offsetNormal;
    private int offsetTexCoord;
    /**
     * The optional offsets stay -1 until createFromData finds that attribute; bindFrame tests them
     * with > 0, which works because a present one is always at least 32.
     */
    private int offsetColor = -1;
    private int offsetBoneIndex = -1;
    private int offsetBoneWeight = -1;
    private int offsetTangent = -1;

    public Mesh() {
    }

    /**
     * Reads a .model file, the project's own binary mesh format, written with
     * java.io.DataOutputStream (big-endian):
     * <pre>
     * int   magic = 0x4D444C31 ("MDL1")
     * int   frameCount                    (at least 1)
     * int   vertexCount                   (per frame; may be 0 for a tag-only model)
     * int   indexCount                    (a multiple of 3; may be 0)
     * int   flags                         (bit 0: colors, bit 1: tangents, bit 2: bones)
     * float positions[frameCount * vertexCount * 3]     (frame after frame)
     * byte  normals  [frameCount * vertexCount * 3]     (signed, -127..127)
     * float texCoords[vertexCount * 2]                  (shared by every frame)
     * short indices  [indexCount]                       (triangles, vertex numbers in a frame)
     * if bit 0: byte colors     [vertexCount * 4]               (unsigned RGBA)
     * if bit 1: byte tangents   [frameCount * vertexCount * 4]  (w = handedness, +-127)
     * if bit 2: byte boneIndices[vertexCount * 4], byte boneWeights[vertexCount * 4]
     * int   tagCount
     * per tag: the name (writeUTF), then for each frame 9 floats:
     *          position x, y, z, up x, y, z, forward x, y, z
     * </pre>
     * The result is named name and holds the tags in file order.
     *
     * @throws IOException when the stream ends early or the magic is wrong
     */
    public static MeshData readMeshData(String name, InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        // The magic is checked before any count is trusted for sizing arrays, so a foreign file
        // fails early.
        if (in.readInt() != 0x4D444C31) {
            throw new IOException("Not a .model file: " + name);
        }
        int frameCount = in.readInt();
        int vertexCount = in.readInt();
        int indexCount = in.readInt();
        int flags = in.readInt();

        // Array sizes come straight from the header counts: with frameCount 2 and vertexCount 4
        // this reads 24 floats, then 24 normal bytes, then 8 texture-coordinate floats. The reads
        // must follow the file layout exactly, since nothing in the stream marks where one block
        // ends.
        float[] positions = new float[frameCount * vertexCount * 3];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = in.readFloat();
        }
        byte[] normals = new byte[frameCount * vertexCount * 3];
        in.readFully(normals);
        float[] texCoords = new float[vertexCount * 2];
        for (int i = 0; i < texCoords.length; i++) {
            texCoords[i] = in.readFloat();
        }
        short[] indices = new short[indexCount];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = in.readShort();
        }
        byte[] colors = null;
        if ((flags & 1) != 0) {
            colors = new byte[vertexCount * 4];
            in.readFully(colors);
        }
        byte[] tangents = null;
        if ((flags & 2) != 0) {
            tangents = new byte[frameCount * vertexCount * 4];
            in.readFully(tangents);
        }
        byte[] boneIndices = null;
        byte[] boneWeights = null;
        // Bone indices and weights share one flag, so they are either both null or both present.
        if ((flags & 4) != 0) {
            boneIndices = new byte[vertexCount * 4];
            in.readFully(boneIndices);
            boneWeights = new byte[vertexCount * 4];
            in.readFully(boneWeights);
        }

        // The LinkedHashMap keeps file order for getTags; a repeated tag name overwrites the
        // earlier tag's data but keeps its first position.
        LinkedHashMap<String, TagAnimation> tagMap = new LinkedHashMap<String, TagAnimation>();
        int tagCount = in.readInt();
        for (int t = 0; t < tagCount; t++) {
            String tagName = in.readUTF();
            // Each tag holds one position, up and forward vector per frame, indexed by the frame
            // number f.
            TagAnimation tag = new TagAnimation(frameCount);
            tag.setName(tagName);
            for (int f = 0; f < frameCount; f++) {
                tag.setPosition(in.readFloat(), in.readFloat(), in.readFloat(), f);
                tag.setUp(in.readFloat(), in.readFloat(), in.readFloat(), f);
                tag.setForward(in.readFloat(), in.readFloat(), in.readFloat(), f);
            }
            tagMap.put(tagName, tag);
        }

        MeshData md = new MeshData(positions, normals, tangents, boneIndices, boneWeights,
                texCoords, colors, indices, frameCount);
        md.name = name;
        md.tags = tagMap;
        return md;
    }

    /**
     * Uploads every frame of data. With createTangents, tangents are generated when the data has
     * none.
     */
    public synchronized void createFromData(MeshData data, boolean createTangents) {
        name = data.name;
        tags = data.tags;
        vertexCount = data.getVertexCountPerFrame();
        frameTotal = data.frameCount;
        dataType = GL20.GL_FLOAT;
        // Tangents are generated before the layout is worked out, because the tangent offset below
        // is assigned only when data.tangents is non-null.
        if (createTangents && data.tangents == null) {
            data.generateTangents();
        }

        // Layout of MeshData.getInterleaved(true), 4 bytes per component.
        offsetNormal = 12;
        // Position takes 3 floats (bytes 0 to 11), the normal 3 more (12 to 23) and the texture
        // coordinate 2 (24 to 31), so the base stride is 32.
        offsetTexCoord = 24;
        stride = 32;
        // Each optional attribute adds 4 components (16 bytes), always in the order colour, bone
        // indices, bone weights, tangent. Example: colours and tangents alone give offsetColor 32,
        // offsetTangent 48 and stride 64.
        if (data.colors != null) {
            offsetColor = stride;
            stride += 16;
        }
        if (data.boneIndices != null) {
            offsetBoneIndex = stride;
            stride += 16;
        }
        if (data.boneWeights != null) {
            offsetBoneWeight = stride;
            stride += 16;
        }
        if (data.tangents != null) {
            offsetTangent = stride;
            stride += 16;
        }

        // The first id becomes the index buffer and the second the vertex buffer; unload deletes
        // them as the same pair.
        IntBuffer ids = Utility.newIntBuffer(2);
        GL20.gl.glGenBuffers(2, ids);
        indexBufferId = ids.get(0);
        vertexBufferId = ids.get(1);

        float[] interleaved = data.getInterleaved(true);
        FloatBuffer vertices = Utility.newFloatBuffer(interleaved.length);
        vertices.put(interleaved);
        ((Buffer) vertices).position(0);
        // put left the buffer's position at its end; it was rewound so GL copies from the first
        // float, and the byte size is the float count times 4.
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBufferId);
        GL20.gl.glBufferData(GL20.GL_ARRAY_BUFFER, interleaved.length * 4, vertices,
                GL20.GL_STATIC_DRAW);
        // Unbinding keeps later array-buffer calls from touching this buffer; bindFrame hands the
        // buffer id to the binder rather than relying on this binding.
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);

        ShortBuffer indices = Utility.newShortBuffer(data.indices.length);
        indices.put(data.indices);
        ((Buffer) indices).position(0);
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GL20.gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, data.indices.length * 2, indices,
                GL20.GL_STATIC_DRAW);
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
        // Set only after the upload, and drawInstance reads it.
        indexCount = data.indices.length;
    }

    /**
     * The highest frame number: 0 for a single-frame mesh.
     */
    public int getLastFrame() {
        return frameTotal - 1;
    }

    /**
     * The number of animation frames, or 0 when the mesh has a single frame (nothing to animate).
     */
    public int getFrameCount() {
        // Example: frameTotal 1 gives last 0 and so 0, while frameTotal 4 gives 4.
        int last = getLastFrame();
        return last > 0 ? last + 1 : 0;
    }

    /**
     * Feeds frame frameNum0 to the program, and frame frameNum1 blended by frameBlend (0..1) for
     * programs that blend frames; frameNum1 -1 means no blend. Binds the index buffer.
     */
    public void bindFrame(AttribBinder ab, int frameNum0, int frameNum1, float frameBlend) {
        // A bad first frame is logged and replaced by frame 0, so offsets stay inside the buffer.
        if (frameNum0 < 0 || frameNum0 >= frameTotal) {
            DebugLog.error("ERROR: Mesh.bindFrame (" + name + ") given an invalid frame: " + frameNum0);
            frameNum0 = 0;
        }
        // This branch also handles the usual -1 for no blend: the second frame becomes the first
        // and the blend becomes 0, so blending programs read the same data twice.
        if (frameNum1 < 0 || frameNum1 >= frameTotal) {
            frameNum1 = frameNum0;
            frameBlend = 0f;
        }
        // Byte offset of a frame's first vertex. Example: 100 vertices per frame, stride 32 and
        // frame 2 give 6400.
        int offset0 = vertexCount * frameNum0 * stride;
        int offset1 = vertexCount * frameNum1 * stride;
        ab.bindAttribute(0, vertexBufferId, dataType, false, stride, offset0);
        ab.bindAttribute(1, vertexBufferId, dataType, false, stride, offset0 + offsetNormal);
        // Texture coordinates, colours and bone data are bound for the first frame only; they have
        // no next-frame slot.
        ab.bindAttribute(4, vertexBufferId, dataType, false, stride, offset0 + offsetTexCoord);
        ab.bindAttribute(5, vertexBufferId, dataType, false, stride, offset1);
        ab.bindAttribute(6, vertexBufferId, dataType, false, stride, offset1 + offsetNormal);
        if (offsetColor > 0) ab.bindAttribute(2, vertexBufferId, dataType, false, stride, offset0 + offsetColor);
        if (offsetBoneIndex > 0) ab.bindAttribute(13, vertexBufferId, dataType, false, stride, offset0 + offsetBoneIndex);
        if (offsetBoneWeight > 0) ab.bindAttribute(14, vertexBufferId, dataType, false, stride, offset0 + offsetBoneWeight);
        if (offsetTangent > 0) {
            ab.bindAttribute(3, vertexBufferId, dataType, false, stride, offset0 + offsetTangent);
            ab.bindAttribute(7, vertexBufferId, dataType, false, stride, offset1 + offsetTangent);
        }
        // The factor is always sent, overwriting whatever the previous bindFrame left in uniform
        // 36.
        ab.setUniform(36, frameBlend);
        // drawInstance passes offset 0 into this index buffer, so it must stay bound until the
        // draws are done; endDraw clears it.
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
    }

    /**
     * Draws frame 0.
     */
    public void draw(AttribBinder ab) {
        // frameNum1 -1 tells bindFrame not to blend.
        draw(ab, 0, -1, 0f);
    }

    /**
     * One bindFrame and one drawInstance; for many draws of the same frame, beginDraw, repeated
     * drawInstance calls and endDraw make the bindings only once.
     */
    public void draw(AttribBinder ab, int frameNum0, int frameNum1, float frameBlend) {
        bindFrame(ab, frameNum0, frameNum1, frameBlend);
        drawInstance();
    }

    /**
     * Binds a frame for several drawInstance calls (one per particle), ended by endDraw.
     */
    public void beginDraw(AttribBinder ab, int frameNum0, int frameNum1, float frameBlend) {
        bindFrame(ab, frameNum0, frameNum1, frameBlend);
    }

    /**
     * One draw of the triangles with the current bindings and uniforms.
     */
    public void drawInstance() {
        // GL_UNSIGNED_SHORT matches the uploaded shorts, which limits vertex numbers to 0..65535.
        GL20.gl.glDrawElements(GL20.GL_TRIANGLES, indexCount, GL20.GL_UNSIGNED_SHORT, 0);
    }

    /**
     * Leaves both buffer targets at 0 after a beginDraw and drawInstance sequence.
     */
    public void endDraw() {
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Frees the buffers.
     */
    public void unload() {
        // Zeroing the ids means a second unload deletes only buffer 0, which GL ignores.
        GL20.gl.glDeleteBuffers(2, new int[] { indexBufferId, vertexBufferId }, 0);
        indexBufferId = 0;
        vertexBufferId = 0;
    }

    /**
     * The tag called tagName, or null.
     */
    public TagAnimation getTagAnimation(String tagName) {
        return tags != null ? tags.get(tagName) : null;
    }

    /**
     * Every tag whose name starts with prefix, in file order.
     */
    public TagAnimation[] getTags(String prefix) {
        // An empty prefix matches every tag; with no tags the result is an empty array, never
        // null.
        ArrayList<TagAnimation> found = new ArrayList<TagAnimation>();
        if (tags != null) {
            for (String tagName : tags.keySet()) {
                if (tagName.startsWith(prefix)) {
                    found.add(tags.get(tagName));
                }
            }
        }
        return found.toArray(new TagAnimation[found.size()]);
    }

    /**
     * A feature hook for subclasses; it does not stop drawing.
     */
    protected boolean isEnabled() {
        return true;
    }
}
