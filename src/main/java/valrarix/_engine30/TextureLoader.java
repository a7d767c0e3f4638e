/*
 * Base of the per-format texture readers. Each subclass passes its extension to the constructor,
 * which enters the loader into one static map shared by the whole process. TextureManager.load
 * walks that map's keys in insertion order and calls load on the loader for the first extension
 * whose file exists.
 */
package valrarix._engine30;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

/**
 * Reads one texture file format. Making a loader registers it for its file extension; the
 * texture manager tries the registered extensions in order of registration.
 */
public abstract class TextureLoader {
    /**
     * Extension (without the dot) to loader. A later loader for the same extension replaces the
     * earlier one.
     */
    static final LinkedHashMap<String, TextureLoader> loaders =
            new LinkedHashMap<String, TextureLoader>();

    protected TextureLoader(String extension) {
        loaders.put(extension, this);
    }

    /**
     * Uploads the file held in data into the texture currently bound to GL_TEXTURE_2D; all mip
     * levels with loadFullChain, otherwise level 0 only. Throws when the file can't be used.
     */
    protected abstract LoadedTexture load(ByteBuffer data, boolean loadFullChain);
}
