/*
 * Parses a KTX texture header from a ByteBuffer whose byte order must already be set, since every
 * field is read with getInt in that order. The constructor reads the fixed fields from byte 16 on,
 * jumps over the key/value block, then walks the mip levels. For each level it records its index,
 * data size and the buffer position where its data starts, which KtxTextureLoader later uses to
 * upload each level.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class KtxHeader {
  public final int glType;
  public final int glTypeSize;
  public final int glFormat;
  public final int glInternalFormat;
  public final int glBaseInternalFormat;
  public final int pixelWidth;
  public final int pixelHeight;
  public final int pixelDepth;
  public final int numberOfArrayElements;
  public final int numberOfFaces;
  public final int numberOfMipmapLevels;
  public final KtxMipLevel[] mipLevels;

  public KtxHeader(ByteBuffer buffer) {
    // Skip file identifier and endian check values.
    ((Buffer) buffer).position(16);
    glType = buffer.getInt();
    glTypeSize = buffer.getInt();
    glFormat = buffer.getInt();
    glInternalFormat = buffer.getInt();
    glBaseInternalFormat = buffer.getInt();
    pixelWidth = buffer.getInt();
    pixelHeight = buffer.getInt();
    pixelDepth = buffer.getInt();
    numberOfArrayElements = buffer.getInt();
    numberOfFaces = buffer.getInt();
    numberOfMipmapLevels = buffer.getInt();
    // Skip key value records.
    ((Buffer) buffer).position(buffer.getInt() + buffer.position());
    mipLevels = new KtxMipLevel[numberOfMipmapLevels];
    for (int i = 0; i < numberOfMipmapLevels; ++i) {
      int dataSize = buffer.getInt();
      // The offset is taken after reading the size word, so it points at the first data byte of
      // this level.
      mipLevels[i] = new KtxMipLevel(i, dataSize, buffer.position());
      // The size word of a cube map that is not an array counts one face, and six faces follow.
      int faces = (numberOfArrayElements == 0 && numberOfFaces == 6) ? 6 : 1;
      ((Buffer) buffer).position(faces * dataSize + buffer.position());
    }
  }

  @Override
  public String toString() {
    String miplevels = "";
    
    for (int i = 0; i < numberOfMipmapLevels; ++i) {
      KtxMipLevel level = mipLevels[i];
      miplevels += String.format("\nmip level %d offset: %d size: %d",
          level.level, level.offset, level.size);
    }
    
    return String.format("glType: %x\n"
        + "glTypeSize: %d\n"
        + "glFormat: %x\n"
        + "glInternalFormat: %x\n"
        + "glBaseInternalFormat: %x\n"
        + "Dimensions: %dx%dx%d\n"
        + "Array Elements: %d\n"
        + "Cube Map Faces: %d\n"
        + "Mipmap Levels: %d%s",
        glType, glTypeSize, glFormat, glInternalFormat, glBaseInternalFormat, pixelWidth, pixelHeight, pixelDepth,
        numberOfArrayElements, numberOfFaces, numberOfMipmapLevels, miplevels);
  }
}
