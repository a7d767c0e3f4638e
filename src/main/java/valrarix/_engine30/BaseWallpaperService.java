/*
 * Holds only the public field through which each new scene passes from the service to its engine
 * and back.
 */
package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

/**
 * A wallpaper service whose engines each draw a scene: onCreateEngine keeps the new scene in
 * engine, and the BaseEngine made next takes it from there. Each time an engine shows, its scene
 * is put back in engine.
 */
public abstract class BaseWallpaperService extends WallpaperService {

	public BaseScene engine = null;
}
