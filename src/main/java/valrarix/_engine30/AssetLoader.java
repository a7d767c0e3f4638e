/*
 * Resources are looked up by name through getIdentifier, so callers name them as strings rather
 * than as R fields. Raw resources and files under assets/ come back either as streams or as whole
 * byte arrays.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide access to the app's resources and assets. setContext must run before anything else
 * here is used (IronManWallpaper reads a string in a static initializer), so the service, widget
 * service or activity sets it first.
 */
public class AssetLoader {
    /**
     * Shared by every caller; the last setContext call wins.
     */
    private static Context context;

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    /**
     * The id of the resource called name of the given type ("raw", "string", ...), or 0 when
     * there is none.
     */
    public static int getResourceId(String name, String type) {
        // getIdentifier searches the stored context's package, so ("simple_vs", "raw") finds
        // R.raw.simple_vs if it exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string resource called resName.
     */
    public static String getString(String resName) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getResourceId(resName, "string"));
    }

    /**
     * Opens the raw resource called name; throws Resources.NotFoundException when there is none.
     */
    public static InputStream openResource(String name) {
        int id = getResourceId(name, "raw");
        if (id == 0) {
            // The exception carries the requested name, which helps locate the missing resource.
            throw new Resources.NotFoundException(name);
        }
        return context.getResources().openRawResource(id);
    }

    /**
     * Opens a file under assets/, e.g. "im_tags.model" or "shaders/simple_vs.glsl".
     */
    public static InputStream openAsset(String path) throws IOException {
        // The caller owns the returned stream and must close it.
        return context.getAssets().open(path);
    }

    /**
     * The whole of a file under assets/.
     */
    public static byte[] readAsset(String path) throws IOException {
        InputStream in = openAsset(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads 8 KB chunks until read returns -1, so the total length need not be known in
        // advance.
        byte[] chunk = new byte[8192];
        int count;
        try {
            while ((count = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, count);
            }
        } finally {
            // Closed in finally, so a failed read still releases the stream.
            in.close();
        }
        return bytes.toByteArray();
    }
}
