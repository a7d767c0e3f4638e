/*
 * Loads an ETC1-compressed KTX file into whatever GL_TEXTURE_2D texture is currently bound,
 * because this class binds none itself. load checks the 12-byte identifier and flips the buffer's
 * byte order if the endianness word reads reversed. It then parses a KtxHeader, rejects anything
 * that is not a plain 2D ETC1 image, and uploads either every mip level or only the first. Each
 * failure logs first and then throws RuntimeException.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@SuppressLint("DefaultLocale")
public class KtxTextureLoader extends TextureLoader {
  public KtxTextureLoader() {
    super("ktx");
  }

  /**
   * Checks if the provided buffer has the .ktx identifier bytes.
   */
  private static boolean hasKtxIdentifier(ByteBuffer buffer) {
    byte[] control = new byte[] {
      (byte)0xab, 0x4b, 0x54, 0x58, 0x20, 0x31, 0x31, (byte)0xbb,
      0x0d, 0x0a, 0x1a, 0x0a
    };

    // A buffer shorter than the identifier is rejected without reading; otherwise the position is
    // reset to 0 and the first 12 bytes are compared.
    if (buffer.limit() >= control.length) {
      byte[] test = new byte[control.length];
      ((Buffer) buffer).position(0);
      buffer.get(test);
      return Arrays.equals(control, test);
    } else {
      return false;
    }
  }

  private static void fixByteOrder(ByteBuffer buffer) {
    // The endianness indicator follows the 12-byte identifier.  If it reads reversed, switch the
    // byte order so getInt and other things will be in the right order.
    if (0x01020304 == buffer.getInt(12)) {
      // Switch byte order.
      ByteOrder order = buffer.order();
      buffer.order(
          (order == ByteOrder.LITTLE_ENDIAN) ?
          ByteOrder.BIG_ENDIAN :
          ByteOrder.LITTLE_ENDIAN);
    }
  }

  @Override
  protected LoadedTexture load(ByteBuffer buffer, boolean loadFullChain) {
    if (!hasKtxIdentifier(buffer)) {
      throw new RuntimeException("Invalid .ktx format");
    }
    
    fixByteOrder(buffer);
    
    KtxHeader header = new KtxHeader(buffer);
    
    // Cube maps, arrays, 3D textures and textures with a height of 0 are all refused.
    if (1 < header.numberOfFaces ||
        0 < header.numberOfArrayElements ||
        0 < header.pixelDepth ||
        0 == header.pixelHeight) {
      DebugLog.log(" - Error: skipping non-2D texture in .ktx file:\n" + header);
      throw new RuntimeException();
    }
    
    // Only ETC1 (GL_ETC1_RGB8_OES) compressed data is accepted.
    if (0 != header.glType || 1 != header.glTypeSize || 0 != header.glFormat
        || ETC1.ETC1_RGB8_OES != header.glInternalFormat) {
      DebugLog.log(" - Error: skipping non-ETC1 texture in .ktx file:\n" + header);
      throw new RuntimeException();
    }
    
    // Reading the error here clears it, so the check after each upload sees only that upload's
    // error; a leftover error is logged but not fatal.
    int lastError = GL20.gl.glGetError();
    if (0 != lastError) {
      DebugLog.error(String.format(" - TextureLoader detected error before uploading mips: 0x%x",
          lastError));
    }
    
    // Without the full chain only level 0 is uploaded, and a file with no levels uploads nothing.
    int levelsToLoad = loadFullChain ? header.mipLevels.length : Math.min(1, header.mipLevels.length);

    for (int i = 0; i < levelsToLoad; ++i) {
      // The buffer position is set to the level's offset so glCompressedTexImage2D reads
      // level.size bytes from there.
      KtxMipLevel level = header.mipLevels[i];
      ((Buffer) buffer).position(level.offset);
      
      // Each level halves the size, floored at 1: a 256x64 base gives 32x8 at level 3, and 1x1 at
      // level 8, where 64 >> 8 would be 0.
      int width = Math.max(1, header.pixelWidth >> level.level);
      int height = Math.max(1, header.pixelHeight >> level.level);
      
      GL20.gl.glCompressedTexImage2D(
          GL20.GL_TEXTURE_2D,
          level.level,
          header.glInternalFormat,
          width, height,
          0,
          level.size,
          buffer);

      lastError = GL20.gl.glGetError();
      if (lastError != 0) {
        DebugLog.error(String
            .format(
                " - Error %d uploading mip level 0x%x to OpenGL!",
                lastError, level.level));
        throw new RuntimeException();
      }

      GL20.gl.glFinish();
    }

    // The size reported is always the base level's, whichever levels were uploaded.
    return new LoadedTexture(0, header.glType, header.pixelWidth, header.pixelHeight,
        header.pixelWidth, header.pixelHeight, false);
  }
}
