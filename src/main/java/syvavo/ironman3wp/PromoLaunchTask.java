/*
 * Runs on the service handler and opens the settings screen in promo mode once, while
 * wallpaperPurchased is false. It then stores pref_upsell_ironman_launched in WallpaperPrefs so
 * the in-memory and stored flags agree.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.content.SharedPreferences;

import valrarix._engine30.AssetLoader;

class PromoLaunchTask implements Runnable
{
	final WallpaperService service;

	PromoLaunchTask(WallpaperService service)
	{
		this.service = service;
	}

	public void run()
	{
		if (!service.upsellIronmanLaunched)
		{
			// While firstRun is still set, the task re-posts pendingUpdate, which is this same
			// task, and tries again a second later.
			if (!service.firstRun)
			{
				// Once the wallpaper is owned, the task ends without recording anything or
				// re-posting itself.
				if (!service.wallpaperPurchased)
				{
					Intent intent = new Intent(AssetLoader.getContext(), WallpaperSettings.class);
					intent.putExtra("wallpapersettingslaunchpromoactivity", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AssetLoader.getContext().startActivity(intent);

					// The flag is set before saving, so any later run returns at its first check.
					service.upsellIronmanLaunched = true;

					SharedPreferences.Editor editor = service.getSharedPreferences(
						"WallpaperPrefs", WallpaperTracking.PREFS_MODE).edit();
					editor.putBoolean("pref_upsell_ironman_launched",
						service.upsellIronmanLaunched);
					editor.commit();
				}
			}
			else
				service
					.handler.postDelayed(service.pendingUpdate, 1000L);
		}
	}
}
