package syvavo.ironman3wp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands each battery change to the service's current scene.
 */
class BatteryReceiver extends BroadcastReceiver {
	final WallpaperService service;


	BatteryReceiver(WallpaperService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The level comes as a step out of scale steps, e.g. 25 of 100 is 0.25. A full battery on
		// the charger still counts as charging.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		((IronManWallpaper) service.engine).onBatteryChanged(
			intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
			status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
	}
}
