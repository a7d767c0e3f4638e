/*
 * An immutable record of one mip level, holding its index, byte count and starting offset, all set
 * once by the constructor.
 */
package valrarix._engine30;

/**
 * Where one mip level of a .ktx file lies: size bytes of image data from offset on.
 */
class KtxMipLevel {
    public final int level;
    public final int size;
    public final int offset;

    KtxMipLevel(int level, int size, int offset) {
        this.level = level;
        this.size = size;
        this.offset = offset;
    }
}
