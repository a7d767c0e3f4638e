/*
 * Keeps one StickerAppWidget state per widget id. It restores that state from the WallpaperPrefs
 * file, or builds it from a configuration intent and saves it there. Unlike the clock service it
 * listens to no feed: it gives the base class a half-hour update interval and accepts only the
 * sticker click action. Deleting a widget only clears its stored settings.
 */
package syvavo.ironman3wp.appwidget;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import syvavo.ironman3wp.WallpaperTracking;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.tracking.UsageTracker;
import valrarix._engine30.AssetLoader;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class StickerAppWidgetService extends BaseAppWidgetService
{
	/**
	 * Assigned at the start of onCreate; null before then.
	 */
	protected Tracker tracker = null;
	
	public StickerAppWidgetService()
	{
		super();
	}
	
	@Override
	protected BaseAppWidget createState(int appWidgetId)
	{
		StickerAppWidget widget = new StickerAppWidget(appWidgetId);
		widget.loadPreferences(getWidgetPrefs());
		
		return widget;
	}
	
	@Override
	protected BaseAppWidget createStateWithIntent(int appWidgetId, Intent launchIntent)
	{
		StickerAppWidget widget = new StickerAppWidget(appWidgetId);
		// Saved immediately so createState can restore the same settings later.
		widget.loadFromIntent(launchIntent);
		widget.savePreferences(getWidgetPrefs());
		
		return widget;
	}
	
	public SharedPreferences getWidgetPrefs()
	{
		return this.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE);
	}
	
	@Override
	public String getSettingsKey(String className)
	{
		return null;
	}
	
	@Override
	protected void deleteState(BaseAppWidget widgetState)
	{
		widgetState.clearPreferences(getWidgetPrefs());
	}
	
	@Override
	protected void refreshStateFromIntent(BaseAppWidget widgetState, Intent launchIntent)
	{
		widgetState.loadFromIntent(launchIntent);
		widgetState.savePreferences(getWidgetPrefs());
	}
	
	@Override
	protected long getUpdateIntervalMillis()
	{
		// Thirty minutes, that is 1,800,000 ms.
		return AlarmManager.INTERVAL_HALF_HOUR;
	}
	
	@Override
	protected boolean isKnownAction(String action)
	{
		// Any other action, including null, yields false.
		return TextUtils.equals(action, "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_STICKER_CLICK");
	}
	
	@Override
	protected boolean isExternalAction(String action)
	{
		return false;
	}
	
	@Override
	protected Class<? extends BaseAppWidgetProvider> getProviderClass()
	{
		return StickerAppWidgetProvider.class;
	}
	
	@Override
	public synchronized void reportServiceStart()
	{
		super.reportServiceStart();
		UsageTracker.trackServiceStart(this, tracker, true, "", "", "", 0L);
	}
	
	@Override
	public void onCreate()
	{
		// Set before super.onCreate, so reportServiceStart has a tracker if it runs during the
		// base onCreate.
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
		super.onCreate();
		
		WallpaperTracking.trackFirstRun(AssetLoader.getContext(), tracker, true);
	}
}
