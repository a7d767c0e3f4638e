/*
 * Turns texture names into GL texture objects on first use and keeps them, failures included,
 * until unloadTexture or clear. load looks the name up in the cache; otherwise it tries each
 * registered extension's asset, creates and binds a texture, lets that extension's loader upload
 * the file and sets filtering. bind calls load and then binds the result. All map access is
 * synchronized on the manager.
 */
package valrarix._engine30;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Loads textures by name and caches them. A texture is loaded the first time it is bound (or
 * preloaded with load), from the asset "name.ext" for the first registered extension whose file
 * exists: "ktx" through the KtxTextureLoader made here.
 */
public class TextureManager {
    /**
     * Keyed by texture name. A name that failed to load is kept with texture id 0, so it is not
     * read again on every bind.
     */
    final HashMap<String, LoadedTexture> textures = new HashMap<String, LoadedTexture>();

    public TextureManager() {
        // The loader registers itself in its constructor, so creating it is all load needs in
        // order to try "ktx".
        new KtxTextureLoader();
    }

    /**
     * Binds the named texture to GL_TEXTURE_2D of the active texture unit, loading it first if
     * needed.
     */
    public void bind(String name) {
        GL20.gl.glBindTexture(GL20.GL_TEXTURE_2D, load(name).textureId);
    }

    /**
     * Loads the named texture unless it is cached already. It stays bound to the active unit.
     */
    public synchronized LoadedTexture load(String name) {
        LoadedTexture texture = textures.get(name);
        if (texture != null) {
            return texture;
        }
        // Example with only ktx registered: the name "rock" reads "rock.ktx"; if that asset is
        // missing the loop ends without a texture, and the placeholder below is cached.
        for (String extension : TextureLoader.loaders.keySet()) {
            ByteBuffer data;
            try {
                data = readAsset(name + "." + extension);
            } catch (IOException ioe) {
                continue;
            }
            // The loader uploads into the texture bound here.
            int[] id = new int[1];
            GL20.gl.glGenTextures(1, id, 0);
            GL20.gl.glBindTexture(GL20.GL_TEXTURE_2D, id[0]);
            try {
                texture = TextureLoader.loaders.get(extension).load(data, true);
            } catch (RuntimeException re) {
                DebugLog.error("TextureManager: ERROR loading " + name + "." + extension);
                GL20.gl.glDeleteTextures(1, id, 0);
                break;
            }
            // A loader may report its own id; when it leaves 0, the id generated here is used.
            if (texture.textureId == 0) {
                texture.textureId = id[0];
            }
            // The whole mip chain is loaded, so a mip filter can be used.
            GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER,
                    GL20.GL_LINEAR_MIPMAP_LINEAR);
            GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER,
                    GL20.GL_LINEAR);
            break;
        }
        if (texture == null) {
            DebugLog.error("TextureManager: ERROR no usable texture file for " + name);
            // Texture id 0 is GL's default texture object, so bind then binds that object for this
            // name.
            texture = new LoadedTexture(0, 0, 0, 0, 0, 0, false);
        }
        textures.put(name, texture);
        return texture;
    }

    /**
     * The whole file in a direct buffer, as glCompressedTexImage2D needs.
     */
    private static ByteBuffer readAsset(String path) throws IOException {
        byte[] bytes = AssetLoader.readAsset(path);
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        data.put(bytes);
        ((Buffer) data).position(0);
        return data;
    }

    /**
     * Frees the named texture; the next bind loads it again.
     */
    public synchronized void unloadTexture(String name) {
        LoadedTexture texture = textures.remove(name);
        // Placeholders have id 0 and own no GL texture, so only real ids are deleted; removing a
        // placeholder lets the next load try the file again.
        if (texture != null && texture.textureId != 0) {
            GL20.gl.glDeleteTextures(1, new int[] { texture.textureId }, 0);
        }
    }

    /**
     * Frees every texture.
     */
    public synchronized void clear() {
        for (LoadedTexture texture : textures.values()) {
            if (texture.textureId != 0) {
                GL20.gl.glDeleteTextures(1, new int[] { texture.textureId }, 0);
            }
        }
        textures.clear();
    }
}
