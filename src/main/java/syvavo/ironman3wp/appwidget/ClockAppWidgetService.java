/*
 * Keeps one ClockAppWidget state per widget id and builds it either from stored preferences or
 * from a configuration intent. Intent-built state is written back to the shared WallpaperPrefs
 * file. On create it gets an analytics tracker, loads the clock font and registers itself as a
 * listener on feed 3. On destroy it stops every widget's updates, cancels feed 3 requests and
 * unregisters. Refresh requests go to the feed, and a feed update redraws every non-null widget.
 */
package syvavo.ironman3wp.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import syvavo.ironman3wp.WallpaperTracking;
import syvavo.ironman3wp.feed.DataFeedRegistrar;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.feed.FeedListener;
import valrarix._syvavo.feed.FeedStatusHolder;
import valrarix._syvavo.tracking.UsageTracker;
import valrarix._syvavo.weather.WeatherInfo;
import valrarix._engine30.AssetLoader;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

/**
 * Serves clock widgets and listens to feed 3 for updates, holding the last WeatherInfo.
 */
public class ClockAppWidgetService extends BaseAppWidgetService implements FeedListener, FeedStatusHolder
{
	/**
	 * Holds whatever setWeather last stored; null until the first call.
	 */
	protected WeatherInfo weather = null;
	
	/**
	 * Null if the font asset failed to load, so callers of getClockFont must allow for null.
	 */
	protected Typeface clockFont = null;
	
	protected Tracker tracker = null;
	
	public ClockAppWidgetService()
	{
		super();
	}
	
	/**
	 * Runs once when the class loads, so feed 3 is registered before any instance calls
	 * addListener or requestUpdate.
	 */
	static
	{
		DataFeedRegistrar.register();
	}
	
	@Override
	protected BaseAppWidget createState(int appWidgetId)
	{
		// Builds the state from what savePreferences stored earlier for this id.
		ClockAppWidget widget = new ClockAppWidget(appWidgetId, tracker);
		widget.loadPreferences(getWidgetPrefs());
		
		return widget;
	}
	
	@Override
	protected BaseAppWidget createStateWithIntent(int appWidgetId, Intent launchIntent)
	{
		// Intent values are saved at once, so a later createState for the same id restores them.
		ClockAppWidget widget = new ClockAppWidget(appWidgetId, tracker);
		widget.loadFromIntent(launchIntent);
		widget.savePreferences(getWidgetPrefs());
		
		return widget;
	}
	
	public SharedPreferences getWidgetPrefs()
	{
		// Uses the same file name as StickerAppWidgetService, so both widget kinds share one
		// preferences file.
		return this.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE);
	}
	
	@Override
	public String getSettingsKey(String className)
	{
		return null;
	}
	
	@Override
	public void onWidgetNotice(int feedId, Bundle noticeBundle)
	{
		
	}
	
	@Override
	public void onWidgetCommand(int feedId, Bundle commandBundle)
	{
		
	}
	
	@Override
	public void onWidgetUpdate(int feedId, Bundle updateBundle)
	{
		// New weather from the feed: every clock redraws with it.
		for (int i=0; i < widgets.size(); i++)
		{
			// Entries may be null and are skipped.
			if (widgets.valueAt(i) != null)
				updateWidget(widgets.valueAt(i));
		}
	}
	
	@Override
	public void onWidgetError(int feedId, Bundle errorBundle)
	{
		
	}
	
	@Override
	protected void deleteState(BaseAppWidget widgetState)
	{
		// The cast assumes every state here came from createState or createStateWithIntent, which
		// only make ClockAppWidget. Stored settings are cleared before updates stop.
		ClockAppWidget widget = (ClockAppWidget) widgetState;
		widget.clearPreferences(getWidgetPrefs());
		widget.stopUpdates();
	}
	
	@Override
	protected void refreshStateFromIntent(BaseAppWidget widgetState, Intent launchIntent)
	{
		widgetState.loadFromIntent(launchIntent);
		widgetState.savePreferences(getWidgetPrefs());
	}
	
	@Override
	protected boolean isKnownAction(String action)
	{
		// Only these four clock click actions are accepted; any other string, including null,
		// yields false.
		return TextUtils.equals(action, "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK") ||
		       TextUtils.equals(action, "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK") ||
		       TextUtils.equals(action, "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_GLOBE_CLICK") ||
		       TextUtils.equals(action, "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK");
	}
	
	@Override
	protected boolean isExternalAction(String action)
	{
		return false;
	}
	
	@Override
	protected Class<? extends BaseAppWidgetProvider> getProviderClass()
	{
		return ClockAppWidgetProvider.class;
	}
	
	@Override
	public synchronized void reportServiceStart()
	{
		super.reportServiceStart();
		UsageTracker.trackServiceStart(this, tracker, true, "", "", "", 0L);
	}
	
	@Override
	public void scheduleRefresh()
	{
		// A refresh asks the registrar for a feed 3 update instead of redrawing here; widgets
		// redraw when onWidgetUpdate is called.
		DataFeedRegistrar.requestUpdate(this, 3, null);
	}
	
	@Override
	public void onCreate()
	{
		// The tracker is set before super.onCreate, so any widget built during the base onCreate
		// receives it instead of null.
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
		super.onCreate();
		
		WallpaperTracking.trackFirstRun(AssetLoader.getContext(), tracker, true);
		
		AssetManager assets = getAssets();
		// A missing or unreadable font leaves clockFont null rather than stopping the service.
		try
		{
			clockFont = Typeface.createFromAsset(assets, "fonts/orbitron_medium.otf");
		}
		catch (Exception e)
		{
			clockFont = null;
		}
		
		// Pairs with removeListener in onDestroy.
		DataFeedRegistrar.addListener(this, this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		for (int i=0; i < widgets.size(); i++)
		{
			// The cast relies on every stored state being a ClockAppWidget.
			ClockAppWidget widget = (ClockAppWidget) widgets.valueAt(i);
			if (widget != null)
			{
				widget.stopUpdates();
			}
		}
		
		// Cancels the feed 3 requests made by scheduleRefresh and stops listening, undoing the
		// registration done in onCreate.
		DataFeedRegistrar.cancelUpdate(this, 3, null);
		DataFeedRegistrar.removeListener(this, this);
	}
	
	/**
	 * synchronized on both get and set, so every thread sees the latest weather.
	 */
	@Override
	public synchronized void setWeather(WeatherInfo weather)
	{
		this.weather = weather;
	}
	
	public synchronized WeatherInfo getWeather()
	{
		return weather;
	}
	
	public Typeface getClockFont()
	{
		return clockFont;
	}
}
