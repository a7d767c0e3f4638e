/*
 * Uploads a MeshData's interleaved vertex data for all frames into one vertex buffer, and its
 * triangle indices into an index buffer, as 32-bit or half floats depending on what GL reports.
 * computeLayout works out the per-vertex stride and each attribute's byte offset, in the same
 * order buildInterleaved writes them. bindFrame uses those offsets to point the attribute slots at
 * one frame's slice of the buffer. createFromData must run before bindFrame, since it sets the
 * buffers, stride and frame count.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * A VBO-backed mesh that can draw a series of frames.
 *
 */
public class VboMesh extends Mesh {
    /**
     * A vertex buffer for all frames, which consists of N slices of the same
     * interleaved format one after the other.
     */
    private int vertexBuffer;
    private int frameCount;

    private int stride = 0;
    /**
     * -1 marks an absent attribute; bindFrame skips optional slots whose offset is not positive.
     */
    private int offsetPosition = -1;
    private int offsetNormal = -1;
    private int offsetTexCoord = -1;
    private int offsetColor = -1;
    private int offsetBoneWeight = -1;
    private int offsetBoneIndex = -1;
    private int offsetTangent = -1;

    private void computeLayout(MeshData mesh, boolean forceTangent, boolean mediumFloat) {
        stride = 0;
        // Bytes per component: Float.SIZE >> 3 is 4, or 2 for half floats. Example: positions,
        // normals and texture coordinates as floats give offsets 0, 12 and 24 and a stride of 32;
        // as half floats, offsets 0, 6 and 12 and a stride of 16.
        int s = Float.SIZE >> 3;
        if (mediumFloat) s = 2;

        if (mesh.positions != null) {
            offsetPosition = stride;
            stride += (s * 3);
        }
        if (mesh.normals != null) {
            offsetNormal = stride;
            stride += (s * 3);
        }
        if (mesh.texCoords != null) {
            offsetTexCoord = stride;
            stride += (s * 2);
        }
        if (mesh.colors != null) {
            offsetColor = stride;
            stride += (s * 4);
        }
        if (mesh.boneIndices != null) {
            offsetBoneIndex = stride;
            stride += (s * 4);
        }
        if (mesh.boneWeights != null) {
            offsetBoneWeight = stride;
            stride += (s * 4);
        }
        if (mesh.tangents != null) {
            offsetTangent = stride;
            stride += (s * 4);
        }
    }

    @Override
    public synchronized void createFromData(MeshData mesh, boolean createTangents) {
        name = mesh.name != null ? mesh.name : "CreatedFromData";
        tags = mesh.tags;
        vertexCount = mesh.getVertexCountPerFrame();

        // Tangents are generated before the layout and the interleaved array are built, so both
        // include them.
        if ((createTangents) && (mesh.tangents == null)) {
            DebugLog.log("  - No tangents in data, generating");
            mesh.generateTangents();
        }

        // Create the VBO
        IntBuffer buffer = Utility.newIntBuffer(2);
        // Two names are generated at once: the first becomes the index buffer and the second the
        // vertex buffer.
        GL20.gl.glGenBuffers(2, buffer);
        indexBufferId = buffer.get(0);
        vertexBuffer = buffer.get(1);

        // Load data
        boolean mediumFloat = GL20.gl.useHalfFloat();
        if (mediumFloat) {
            dataType = 36193; // GL_HALF_FLOAT_OES
        } else {
            dataType = GL20.GL_FLOAT;
        }
        this.computeLayout(mesh, createTangents, mediumFloat);

        float[] interleaved = mesh.getInterleaved(true);
        // The total byte size of the data. For example, 1000 floats take 4000 bytes, or 2000 as
        // half floats.
        int dataBytes = interleaved.length * (mediumFloat ? (Float.SIZE >> 4) : (Float.SIZE >> 3));
        Buffer floatBuffer;
        if (mediumFloat) {
            ShortBuffer floatBufferS = Utility.newShortBuffer(interleaved.length);
            floatBuffer = floatBufferS;
            // Each float is converted one at a time into a 16-bit half float in a short buffer.
            for (int i=0,l=interleaved.length;i<l;i++) {
                floatBufferS.put(Utility.toHalfFloat(interleaved[i]));
            }
        } else {
            floatBuffer = Utility.newFloatBuffer(interleaved.length);
            FloatBuffer floatBufferS = ((FloatBuffer) floatBuffer);
            Utility.putFloats(interleaved, 0, floatBufferS, interleaved.length);
        }
        // Rewinds after the puts so glBufferData reads from the start.
        floatBuffer.position(0);
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBuffer);
        GL20.gl.glBufferData(GL20.GL_ARRAY_BUFFER, dataBytes, floatBuffer, GL20.GL_STATIC_DRAW);
        // Unbinding leaves no buffer bound to GL_ARRAY_BUFFER once the upload is done.
        GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);

        // Indices
        ShortBuffer indexBuffer = Utility.newShortBuffer(mesh.indices.length);
        indexBuffer.put(mesh.indices);
        indexBuffer.position(0);
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Indices are 16-bit, so the byte size is the count shifted left by one: 6 indices take 12
        // bytes.
        GL20.gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, (mesh.indices.length << 1), indexBuffer, GL20.GL_STATIC_DRAW);
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);

        frameCount = mesh.frameCount;
        // The capacity equals the number of indices, since the buffer was sized to them.
        indexCount = indexBuffer.capacity();
    }

    @Override
    public int getLastFrame() {
        return frameCount - 1;
    }

    @Override
    public void bindFrame(AttribBinder ab, int frameNum0,
                                            int frameNum1, float frameBlend) {
        // An out-of-range frame is logged and replaced by frame 0.
        if ((frameNum0 >= frameCount) || (frameNum0 < 0)) {
            DebugLog.error("ERROR: InterleavedMeshMesh.renderFrame ("+name+") given a frameNum outside of frames.length: "+frameNum0);
            frameNum0 = 0;
        }

        // Frames are stacked slices, so a frame starts vertexCount × frame × stride bytes in: 100
        // vertices, stride 32 and frame 2 give 6400.
        int offset = vertexCount*frameNum0*stride;
        ab.bindAttribute(0, vertexBuffer, dataType, false, stride, offset+offsetPosition);
        ab.bindAttribute(1, vertexBuffer, dataType, false, stride, offset+offsetNormal);
        ab.bindAttribute(4, vertexBuffer, dataType, false, stride, offset+offsetTexCoord);
        if (offsetColor > 0) ab.bindAttribute(2, vertexBuffer, dataType, false, stride, offset+offsetColor);
        if (offsetBoneIndex > 0) ab.bindAttribute(13, vertexBuffer, dataType, false, stride, offset + offsetBoneIndex);
        if (offsetBoneWeight > 0) ab.bindAttribute(14, vertexBuffer, dataType, false, stride, offset + offsetBoneWeight);
        if (offsetTangent > 0) ab.bindAttribute(3, vertexBuffer, dataType, false, stride, offset + offsetTangent);

        // Leaves this mesh's index buffer bound to GL_ELEMENT_ARRAY_BUFFER after the attributes
        // are bound.
        GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
    }
}
