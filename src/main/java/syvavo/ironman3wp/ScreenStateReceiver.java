/*
 * Forwards screen-off and screen-on broadcasts to the wallpaper engine as onScreenChanged(false)
 * or onScreenChanged(true), ignoring other actions.
 */
package syvavo.ironman3wp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ScreenStateReceiver extends BroadcastReceiver {
	final WallpaperService service;


	ScreenStateReceiver(WallpaperService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast runs before the action check, so the service's engine must be an
		// IronManWallpaper for any broadcast received.
		IronManWallpaper wallpaper = ((IronManWallpaper)service.engine);
		if(TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction()))
		{
			wallpaper.onScreenChanged(false);
		}
		else if(TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction()))
		{
			wallpaper.onScreenChanged(true);
		}
	}
}
