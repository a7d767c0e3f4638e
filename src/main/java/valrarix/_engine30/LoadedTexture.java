/*
 * Describes one uploaded texture for the code that draws with it.
 */
package valrarix._engine30;

/**
 * What a TextureLoader uploaded. A textureId of 0 means the loader used the texture its caller
 * bound, and the caller fills in that id.
 */
public class LoadedTexture {
    /**
     * Left mutable so the caller can write its bound id over the 0.
     */
    public int textureId;
    public final int glType;
    /**
     * Size of the image, and of the GL texture that holds it (larger when padded).
     */
    public final int width;
    public final int height;
    /**
     * The image covers width out of texWidth texels, so a 300-pixel image padded to 512 spans 300
     * / 512, about 0.586, of the texture across.
     */
    public final int texWidth;
    public final int texHeight;
    public final boolean hasAlpha;

    public LoadedTexture(int textureId, int glType, int width, int height, int texWidth,
                         int texHeight, boolean hasAlpha) {
        this.textureId = textureId;
        this.glType = glType;
        this.width = width;
        this.height = height;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.hasAlpha = hasAlpha;
    }
}
