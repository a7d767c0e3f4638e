/*
 * Starts UpsellActivity as a new task once, then sets pref_upsell_launched in memory and in
 * WallpaperPrefs so later runs do nothing.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.content.SharedPreferences;

import syvavo.ironman3wp.market.UpsellActivity;

class UpsellLaunchTask implements Runnable
{
	/**
	 * No constructor sets this field, so it must be assigned before run is called.
	 */
	WallpaperService service;

	public void run()
	{
		if(!service.upsellLaunched)
		{
			Intent upsellLaunchIntent = new Intent(service, UpsellActivity.class);
			upsellLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(upsellLaunchIntent);
			service.upsellLaunched = true;
			
			SharedPreferences.Editor editor = 
				service.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE)
					.edit();
			editor.putBoolean("pref_upsell_launched", service.upsellLaunched);
			editor.commit();
		}
	}
}
