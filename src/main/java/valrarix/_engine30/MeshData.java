/*
 * Holds one model's vertex attributes as flat arrays and turns them into a single interleaved
 * float array for upload. Positions, normals and tangents store every frame one after another,
 * while texture coordinates, colors and bone data store one frame that all frames share.
 * generateTangents sums each triangle's tangent and bitangent into its vertices
 * (accumulateTangent), then orthogonalizes and packs them (packTangent). getInterleaved builds the
 * interleaved array through buildInterleaved on first use and keeps it until the other normals
 * option is requested.
 */
package valrarix._engine30;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The raw data that composes a model, as loaded from a .model file.
 *
 * MeshManager turns it into Mesh objects.
 */
public class MeshData {
    public final float[] positions;
    /**
     * Three signed bytes per vertex for every frame; readers normalize them before use, so only
     * their direction matters.
     */
    public final byte[] normals;
    /**
     * Packed tangents, read as signed bytes scaled by 127.  The fourth
     * component of each tangent holds the handedness.
     */
    public byte[] tangents;
    public byte[] boneIndices;
    public byte[] boneWeights;
    /**
     * Two floats per vertex, stored for one frame and shared by all frames, including during
     * tangent generation.
     */
    public final float[] texCoords;
    /**
     * Four unsigned bytes per vertex for one frame, scaled to 0..1 when interleaved; may be null.
     */
    public final byte[] colors;
    /**
     * Triangle list whose entries are per-frame vertex numbers, reused unchanged for every frame.
     */
    public final short[] indices;
    public final int frameCount;

    /**
     * Name under which MeshManager caches the mesh
     */
    public String name;
    public LinkedHashMap<String, TagAnimation> tags;

    /**
     * Cache of the combined, interleaved vertex data.  Rebuilt when the
     * normals option changes.
     */
    private float[] interleaved;
    private boolean cacheHasNormals;

    /**
     * Outside changes to members of a MeshData will make the interleaved cache invalid
     */
    public MeshData(float[] positions,
                    byte[] normals,
                    byte[] tangents,
                    byte[] boneIndices,
                    byte[] boneWeights,
                    float[] texCoords,
                    byte[] colors,
                    short[] indices,
                    int frameCount) {
        this.positions = positions;
        this.normals = normals;
        this.tangents = tangents;
        this.boneIndices = boneIndices;
        this.boneWeights = boneWeights;
        this.texCoords = texCoords;
        this.colors = colors;
        this.indices = indices;
        this.frameCount = frameCount;
    }

    private static final Vector3 tmpVecA = new Vector3();
    private static final Vector3 tmpVecB = new Vector3();

    /**
     * Turns one vertex's summed tangent into four packed bytes. The tangent is made perpendicular
     * to the normal (t minus n times n·t, then normalized). The fourth byte is +127 or -127,
     * depending on whether the normal crossed with that tangent points along or against the summed
     * bitangent. outputIndex picks the vertex across all frames in normals and packedList, and
     * vertexIndex picks it in the single-frame sums. Example: normal (127,0,0) and sum (1,1,0)
     * give (0,1,0), stored as 0,127,0.
     */
    private static void packTangent(byte[] packedList,
                                    float[] tangentSums,
                                    float[] bitangentSums,
                                    byte[] normals,
                                    int outputIndex,
                                    int vertexIndex) {
        // Byte normals have a length of up to about 127, so they must be normalized for the
        // projection to remove exactly the normal part.
        tmpVecA.set(normals[outputIndex*3+0], normals[outputIndex*3+1], normals[outputIndex*3+2]);
        tmpVecA.normalize();
        tmpVecB.set(tangentSums[vertexIndex*3+0], tangentSums[vertexIndex*3+1], tangentSums[vertexIndex*3+2]);
        float dot = tmpVecA.dot(tmpVecB);
        tmpVecA.scale(dot);
        tmpVecB.subtract(tmpVecA);
        tmpVecB.normalize();

        // Handedness
        tmpVecA.set(normals[outputIndex*3+0], normals[outputIndex*3+1], normals[outputIndex*3+2]);
        tmpVecA.normalize();
        Vector3.cross(tmpVecA, tmpVecA, tmpVecB);
        // Only the sign of the bitangent test is kept; a zero or positive dot gives +1.
        float handSign = (tmpVecA.dot(bitangentSums[vertexIndex*3+0], bitangentSums[vertexIndex*3+1], bitangentSums[vertexIndex*3+2]) < 0f) ? -1.0f : 1.0f;

        // Store
        packedList[outputIndex*4+0] = (byte)(tmpVecB.x * 127f);
        packedList[outputIndex*4+1] = (byte)(tmpVecB.y * 127f);
        packedList[outputIndex*4+2] = (byte)(tmpVecB.z * 127f);
        packedList[outputIndex*4+3] = (byte)(handSign * 127f);
    }

    /**
     * Add the tangent and bitangent of one triangle to per-vertex sums.
     * @param perFrameOutOffset offset added to every index into the output lists
     * @param posListOffset     offset added to every index into the position list
     */
    private static void accumulateTangent(float[] tangentSums,
                                          float[] bitangentSums,
                                          float[] posList,
                                          float[] uvList,
                                          int perFrameOutOffset,
                                          int posListOffset,
                                          int indexA,
                                          int indexB,
                                          int indexC) {
        // Edges run from vertex A to B and from A to C, read inside the frame slice that
        // posListOffset selects.
        float e1x = posList[indexB * 3 + posListOffset + 0] - posList[indexA * 3 + posListOffset + 0];
        float e2x = posList[indexC * 3 + posListOffset + 0] - posList[indexA * 3 + posListOffset + 0];

        float e1y = posList[indexB * 3 + posListOffset + 1] - posList[indexA * 3 + posListOffset + 1];
        float e2y = posList[indexC * 3 + posListOffset + 1] - posList[indexA * 3 + posListOffset + 1];

        float e1z = posList[indexB * 3 + posListOffset + 2] - posList[indexA * 3 + posListOffset + 2];
        float e2z = posList[indexC * 3 + posListOffset + 2] - posList[indexA * 3 + posListOffset + 2];

        // UV deltas use no offset, since texture coordinates exist once for all frames.
        float du1 = uvList[indexB * 2 + 0] - uvList[indexA * 2 + 0];
        float du2 = uvList[indexC * 2 + 0] - uvList[indexA * 2 + 0];

        float dv1 = uvList[indexB * 2 + 1] - uvList[indexA * 2 + 1];
        float dv2 = uvList[indexC * 2 + 1] - uvList[indexA * 2 + 1];

        // Solves the two edges for the directions of increasing u and v. Example: e1=(1,0,0),
        // e2=(0,1,0), du1=1, dv1=0, du2=0, dv2=1 give determinant 1, tangent (1,0,0) and bitangent
        // (0,1,0).
        float uvDeterminant = (du1 * dv2 - du2 * dv1);
        float tx, ty, tz, bx, by, bz;
        // A zero determinant means the triangle's UVs are collinear or repeated, so the triangle
        // adds nothing instead of dividing by zero.
        if (uvDeterminant != 0) {
            float f = 1f / uvDeterminant;
            tx = f * (dv2 * e1x - dv1 * e2x);
            ty = f * (dv2 * e1y - dv1 * e2y);
            tz = f * (dv2 * e1z - dv1 * e2z);

            bx = f * (du1 * e2x - du2 * e1x);
            by = f * (du1 * e2y - du2 * e1y);
            bz = f * (du1 * e2z - du2 * e1z);
        } else {
            // Degenerate texture coordinates
            tx = ty = tz = bx = by = bz = 0;
        }

        // Remember we're constructing a per-vertex list, other functions will average this
        tangentSums[indexB * 3 + perFrameOutOffset + 0] += tx;
        tangentSums[indexB * 3 + perFrameOutOffset + 1] += ty;
        tangentSums[indexB * 3 + perFrameOutOffset + 2] += tz;
        tangentSums[indexC * 3 + perFrameOutOffset + 0] += tx;
        tangentSums[indexC * 3 + perFrameOutOffset + 1] += ty;
        tangentSums[indexC * 3 + perFrameOutOffset + 2] += tz;
        tangentSums[indexA * 3 + perFrameOutOffset + 0] += tx;
        tangentSums[indexA * 3 + perFrameOutOffset + 1] += ty;
        tangentSums[indexA * 3 + perFrameOutOffset + 2] += tz;

        bitangentSums[indexB * 3 + perFrameOutOffset + 0] += bx;
        bitangentSums[indexB * 3 + perFrameOutOffset + 1] += by;
        bitangentSums[indexB * 3 + perFrameOutOffset + 2] += bz;
        bitangentSums[indexC * 3 + perFrameOutOffset + 0] += bx;
        bitangentSums[indexC * 3 + perFrameOutOffset + 1] += by;
        bitangentSums[indexC * 3 + perFrameOutOffset + 2] += bz;
        bitangentSums[indexA * 3 + perFrameOutOffset + 0] += bx;
        bitangentSums[indexA * 3 + perFrameOutOffset + 1] += by;
        bitangentSums[indexA * 3 + perFrameOutOffset + 2] += bz;
    }

    /**
     * Replaces tangents with four bytes per vertex for every frame. For each frame, the sums are
     * cleared, every triangle is added using that frame's positions, and each vertex is packed.
     * Example: with 100 vertices per frame, frame 2 reads positions from float 600 and writes
     * tangents from byte 800.
     */
    public void generateTangents() {
        int vertexCount = getVertexCountPerFrame();
        int triangleCount = indices.length / 3;
        float[] tangentSums = new float[vertexCount * 3];
        float[] bitangentSums = new float[vertexCount * 3];
        tangents = new byte[vertexCount * 4 * frameCount];
        for (int j=0;j<frameCount;j++) {
            // The sums cover one frame and are reused, so without clearing, one frame's sums would
            // leak into the next frame's tangents.
            Arrays.fill(tangentSums, 0f);
            Arrays.fill(bitangentSums, 0f);
            for (int i = 0; i < triangleCount; i++) {
                accumulateTangent(tangentSums, bitangentSums, positions, texCoords, 0, j * 3 * vertexCount, indices[i * 3], indices[i * 3 + 1], indices[i * 3 + 2]);
            }
            for (int i = 0; i < vertexCount; i++) {
                packTangent(tangents, tangentSums, bitangentSums, normals, j * vertexCount + i, i);
            }
        }
    }

    /**
     * Refresh the interleaved cache.  At this point, we assume the arrays
     * are immutable.
     */
    public void buildInterleaved(boolean includeNormals) {
        // texCoords, colors and bone data hold only one frame but are written once per frame, so
        // their lengths are multiplied by frameCount.
        int totalFloats = positions.length +
                (texCoords.length * frameCount);
        // Example: one frame of 3 vertices with normals and no optional data gives 9 + 6 + 9 = 24
        // floats, 8 per vertex.
        if (includeNormals) totalFloats += normals.length;
        if (colors != null) totalFloats += colors.length * frameCount;
        if (boneIndices != null) totalFloats += boneIndices.length * frameCount;
        if (boneWeights != null) totalFloats += boneWeights.length * frameCount;
        if (tangents != null) totalFloats += tangents.length;
        this.interleaved = new float[totalFloats];

        Vector3 tmpV = new Vector3();

        int offset = 0;
        // Write all the frames
        int perFrameVertexCount = getVertexCountPerFrame();
        int vertexCount = getVertexCountPerFrame() * frameCount;
        for (int i=0;i<vertexCount;i++) {
            // The write order (position, normal, texture coordinate, color, bone index, bone
            // weight, tangent) must match the offsets VboMesh.computeLayout assigns.
            interleaved[offset++] = positions[i * 3];
            interleaved[offset++] = positions[i * 3 + 1];
            interleaved[offset++] = positions[i * 3 + 2];
            if (includeNormals) {
                tmpV.set(normals[i * 3], normals[i * 3 + 1], normals[i * 3 + 2]);
                tmpV.normalize();
                interleaved[offset++] = tmpV.x;
                interleaved[offset++] = tmpV.y;
                interleaved[offset++] = tmpV.z;
            }

            // pvi maps a vertex to its single-frame slot: with 100 vertices per frame, i=250 gives
            // 50.
            int pvi = (i % perFrameVertexCount);
            interleaved[offset++] = texCoords[pvi * 2];
            interleaved[offset++] = texCoords[pvi * 2 + 1];

            if (colors != null) {
                // Colors are read as unsigned, so a byte of -1 becomes 255 and then 1.0.
                interleaved[offset++] = (colors[pvi * 4] & 0xFF) / 255.0f;
                interleaved[offset++] = (colors[pvi * 4 + 1] & 0xFF) / 255.0f;
                interleaved[offset++] = (colors[pvi * 4 + 2] & 0xFF) / 255.0f;
                interleaved[offset++] = (colors[pvi * 4 + 3] & 0xFF) / 255.0f;
            }

            if (boneIndices != null) {
                interleaved[offset++] = boneIndices[pvi * 4];
                interleaved[offset++] = boneIndices[pvi * 4 + 1];
                interleaved[offset++] = boneIndices[pvi * 4 + 2];
                interleaved[offset++] = boneIndices[pvi * 4 + 3];
            }

            if (boneWeights != null) {
                interleaved[offset++] = (boneWeights[pvi * 4] & 0xFF) / 255.0f;
                interleaved[offset++] = (boneWeights[pvi * 4 + 1] & 0xFF) / 255.0f;
                interleaved[offset++] = (boneWeights[pvi * 4 + 2] & 0xFF) / 255.0f;
                interleaved[offset++] = (boneWeights[pvi * 4 + 3] & 0xFF) / 255.0f;
            }

            if (tangents != null) {
                // Reverses packTangent's scaling: 127 becomes 1.0 and -127 becomes -1.0.
                interleaved[offset++] = tangents[i * 4] / 127f;
                interleaved[offset++] = tangents[i * 4 + 1] / 127f;
                interleaved[offset++] = tangents[i * 4 + 2] / 127f;
                interleaved[offset++] = tangents[i * 4 + 3] / 127f;
            }
        }

        this.cacheHasNormals = includeNormals;
    }

    public int getVertexCountPerFrame() {
        // Example: 600 position floats over 2 frames give 100. Integer division truncates, and a
        // frameCount of 0 throws ArithmeticException.
        return (((positions.length / 3) / frameCount));
    }

    /**
     * Returns the interleaved vertex data, rebuilding it when the cache is
     * missing or was built with the other normals option.
     */
    public float[] getInterleaved(boolean includeNormals) {
        if ((interleaved == null) || (includeNormals != cacheHasNormals)) {
            buildInterleaved(includeNormals);
        }
        return interleaved;
    }
}
