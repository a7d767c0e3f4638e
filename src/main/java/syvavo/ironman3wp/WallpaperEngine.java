/*
 * Extends BaseEngine to drive analytics and promos from the wallpaper's lifecycle on the service
 * handler. onCreate enables touch and engine flags and sends a first-activation event, guarded by
 * firstTimeTracked. Each show refreshes store inventory. A non-preview show also stamps
 * lastChangeTime and posts PromoLaunchTask and IronPatriotPromoTask if they are not yet created. A
 * non-preview hide reports the time visible since that stamp.
 */
package syvavo.ironman3wp;

import android.content.SharedPreferences;
import android.view.SurfaceHolder;

import valrarix._syvavo.analytics.DailyEventTracker;
import valrarix._engine30.BaseEngine;
import valrarix.market.Market;

final class WallpaperEngine extends BaseEngine
{
	final WallpaperService service;
	
	private UpsellLaunchTask upsellTask = null;
	private int pendingIndex = -1;

	WallpaperEngine(WallpaperService service)
	{
		super(service);
		this.service = service;
	}

	public void onCreate(SurfaceHolder surfaceholder)
	{
		super.onCreate(surfaceholder);
		setTouchEventsEnabled(true);
		applyEngineFlag(true);
		applyEngineFlags(true, false);
		// Setting both the service field and the stored firsttimetracked flag before sending means
		// later engines of this service skip this block.
		if(service.tracker != null && !isPreview() && !service.firstTimeTracked)
		{
			service.firstTimeTracked = true;
			SharedPreferences.Editor editor = service.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE).edit();
			editor.putBoolean("firsttimetracked", true);
			editor.commit();
			service.tracker.sendEvent(
				"LWP_INTERACTION", 
				"First Time Wallpaper activated", 
				"first time wallpaper activated", 0L);
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		if(upsellTask != null)
			service.handler.removeCallbacks(upsellTask);
	}

	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		if (visible)
		{
			Market.refreshInventory(service);

			if (!isPreview())
				service.lastChangeTime = System.currentTimeMillis();
			if (service.tracker != null && !isPreview())
			{
				service.tracker.sendView("Live Wallpaper Shown");
				DailyEventTracker.send(service, service.tracker, "LWP_INTERACTION", "Daily Wallpapers set",
					"", 0L);
			}
			// pendingUpdate and pendingRefresh stay set after the first post, so repeated shows do
			// not create or post these tasks again.
			if (service.pendingUpdate == null && !isPreview())
			{
				service.pendingUpdate = new PromoLaunchTask(service);
				service.handler.post(service.pendingUpdate);
			}
			if (service.pendingRefresh == null && !isPreview())
			{
				service.pendingRefresh = new IronPatriotPromoTask(service);
				service.handler.postDelayed(service.pendingRefresh, 1000L);
			}
		}
		else if(service.tracker != null && !isPreview() && service.lastChangeTime > 0)
		{
			// Measured from the last non-preview show; for example, shown at 1000 ms and hidden at
			// 6000 ms sends 5000.
			service.tracker.sendTiming("Application speed",System.currentTimeMillis()-service.lastChangeTime, "","");
		}
	}


}
