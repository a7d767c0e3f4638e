/*
 * Runs on the service handler and opens the settings screen in promo mode once, for users with
 * wallpaperPurchased set and ironPatriotPurchased clear. It then stores
 * pref_upsell_ironpatriot_launched in WallpaperPrefs.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.content.SharedPreferences;

import valrarix._engine30.AssetLoader;

class IronPatriotPromoTask implements Runnable
{
	final WallpaperService service;

	IronPatriotPromoTask(WallpaperService service)
	{
		this.service = service;
	}

	public void run()
	{
		if (!service.upsellIronPatriotLaunched)
		{
			// While firstRun is still set, the task re-posts pendingRefresh, which is this same
			// task, and tries again a second later.
			if (!service.firstRun)
			{
				// If this check fails, nothing is recorded and the task is not re-posted, so it
				// stays idle.
				if (service.wallpaperPurchased && !service.ironPatriotPurchased)
				{
					Intent intent = new Intent(AssetLoader.getContext(), WallpaperSettings.class);
					intent.putExtra("wallpapersettingslaunchpromoactivity", true);
					// NEW_TASK is needed because the activity is started from a context outside
					// any activity task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AssetLoader.getContext().startActivity(intent);

					service.upsellIronPatriotLaunched = true;

					SharedPreferences.Editor editor = service.getSharedPreferences(
						"WallpaperPrefs", WallpaperTracking.PREFS_MODE).edit();
					editor.putBoolean("pref_upsell_ironpatriot_launched",
						service.upsellIronPatriotLaunched);
					editor.commit();
				}
			}
			else
				service
					.handler.postDelayed(service.pendingRefresh, 1000L);
		}
	}
}
