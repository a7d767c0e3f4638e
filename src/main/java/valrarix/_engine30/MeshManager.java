/*
 * Loads meshes by name and keeps them in a name-keyed map, so each name is built once until it is
 * unloaded. loadMesh reads a model file, or substitutes a one-triangle model when reading fails,
 * and passes the data to loadFromData, which picks the mesh type, builds the mesh and caches it.
 * getCachedMesh adds a one-entry memo of the last lookup and loads on a miss; both unload methods
 * clear that memo along with the map entries.
 */
package valrarix._engine30;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads meshes and caches them by name.
 */
public class MeshManager {
    private HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
    private String lastName = null;
    private Mesh lastMesh = null;

    public static MeshData readModelFile(String name) throws IOException {
        InputStream is;
        // A missing resource falls back to an asset with the .model suffix; any other exception
        // from either open reaches the caller.
        try {
            is = AssetLoader.openResource(name);
        } catch (Resources.NotFoundException nfe) {
            is = AssetLoader.openAsset(name + ".model");
        }
        DebugLog.log("MeshManager reading "+name);
        MeshData md;
        try {
            md = Mesh.readMeshData(name, is);
        } finally {
            // A failed close is ignored: the data is read, or the read's own error is thrown.
            try {
                is.close();
            } catch (IOException ioe) {}
        }
        return md;
    }

    private synchronized MeshData fallbackModel(String name) {
        // Triangle
        float[] positions = new float[] {
                -1.0f,0,-1.0f,
                0,0,1.0f,
                1.0f,0,-1.0f
        };
        byte[] normals = new byte[] {
                127,0,0,
                127,0,0,
                127,0,0,
        };
        float[] texCoords = new float[] {
                -1.0f,-1.0f,
                0,1f,
                1f,-1.0f
        };
        // The second triple lists the same three vertices in the opposite order, so the triangle
        // appears in both windings.
        short[] indices = new short[] { 0,1,2,1,0,2 };

        MeshData md = new MeshData(positions, normals, null, null, null, texCoords, null, indices, 1);
        // Named as requested, so it is cached and found under that name.
        md.name = name;
        return md;
    }

    public synchronized Mesh loadFromData(MeshData data, boolean createTangents, Mesh createMesh) {
        // On a hit, the given data and createMesh are ignored and the cached mesh is returned.
        if (this.isLoaded(data.name)) {
            return getCachedMesh(data.name);
        } else {
            if (createMesh == null) {
                // Single-frame data gets a VboMesh; multi-frame data gets a plain Mesh.
                if (data.frameCount == 1) {
                    createMesh = new VboMesh();
                } else {
                    createMesh = new Mesh();
                }
            }
            createMesh.createFromData(data, createTangents);
            meshes.put(data.name, createMesh);
            return createMesh;
        }
    }

    public synchronized Mesh loadMesh(String name, boolean createTangents) {
        return this.loadMesh(name,createTangents,null);
    }

    public synchronized Mesh loadMesh(String name, boolean createTangents,
                                      Mesh createMesh) {
        if (this.isLoaded(name)) {
            DebugLog.log("MeshManager: Already loaded " + name);
            return getCachedMesh(name);
        } else {
            // Read the file
            MeshData md;
            try {
                md = readModelFile(name);
            } catch (Exception ex) {
                DebugLog.error("MeshManager: ERROR opening " + name);
                md = fallbackModel(name);
            }
            return loadFromData(md, createTangents, createMesh);
        }
    }

    public synchronized void unloadAll() {
        DebugLog.log("MeshManager unloading all meshes");
        for(String key : meshes.keySet()) {
            meshes.get(key).unload();
        }
        meshes.clear();
        lastName = null;
        lastMesh = null;
    }

    /**
     * Frees the named mesh and forgets it; the next getCachedMesh loads it again.
     */
    public synchronized void unloadMesh(String name) {
        Mesh m = meshes.remove(name);
        if (m != null) {
            m.unload();
        }
        lastName = null;
        lastMesh = null;
    }

    /**
     * hasTangents is the createTangents flag the mesh was loaded with. Unloading is the same
     * either way; the next load through getCachedMesh generates no tangents.
     */
    public synchronized void unloadMesh(String name, boolean hasTangents) {
        unloadMesh(name);
    }

    public boolean isLoaded(String meshName) {
        return meshes.containsKey(meshName);
    }

    public synchronized Mesh requestMesh(String name) {
        return loadMesh(name, false, null);
    }

    public synchronized Mesh getCachedMesh(String meshName) {
        // The memo test compares references, so only the same String instance as the last call
        // skips the map lookup.
        if (meshName != null && meshName == lastName) {
            return lastMesh;
        }
        Mesh m = meshes.get(meshName);
        if (m == null) {
            // Not cached yet: try loading it
            DebugLog.log("MeshManager: Couldn't find " + meshName + ", attempting to load...");
            // On a miss, the mesh is loaded and then fetched from the map again; the memo then
            // holds whatever that lookup returns.
            requestMesh(meshName);

            m = meshes.get(meshName);
        }
        lastName = meshName;
        lastMesh = m;
        return m;
    }
}
