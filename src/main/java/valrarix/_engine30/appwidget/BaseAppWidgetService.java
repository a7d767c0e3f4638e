package valrarix._engine30.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import valrarix._engine30.AssetLoader;

/**
 * Keeps one BaseAppWidget per placed widget and draws them. The provider sends it updates,
 * deletions and clicks; the configuration activity sends it a widget's settings (an intent with
 * the widget id and no action of the provider's). Runs until the last widget is deleted.
 */
public abstract class BaseAppWidgetService extends Service
{
	protected SparseArray<BaseAppWidget> widgets = new SparseArray<BaseAppWidget>();
	
	protected AppWidgetManager appWidgetManager = null;
	
	protected abstract BaseAppWidget createState(int appWidgetId);
	
	protected abstract BaseAppWidget createStateWithIntent(int appWidgetId, Intent launchIntent);
	
	public abstract String getSettingsKey(String className);
	
	/**
	 * Called when the widget is deleted.
	 */
	protected abstract void deleteState(BaseAppWidget widgetState);
	
	/**
	 * Called when an existing widget gets new settings from the configuration activity.
	 */
	protected abstract void refreshStateFromIntent(BaseAppWidget widgetState, Intent launchIntent);
	
	/**
	 * An action for the one widget named by the intent's EXTRA_APPWIDGET_ID.
	 */
	protected abstract boolean isKnownAction(String action);
	
	/**
	 * An action for every widget of this service.
	 */
	protected abstract boolean isExternalAction(String action);
	
	protected abstract Class<? extends BaseAppWidgetProvider> getProviderClass();
	
	/**
	 * The time between refreshes set by scheduleRefresh: one hour unless overridden.
	 */
	protected long getUpdateIntervalMillis()
	{
		return AlarmManager.INTERVAL_HOUR;
	}
	
	/**
	 * Redraws every widget after getUpdateIntervalMillis, through an alarm that starts this service
	 * with an update for all its widgets. Each start sets the alarm again.
	 */
	public void scheduleRefresh()
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + getUpdateIntervalMillis(), getRefreshIntent());
	}
	
	protected PendingIntent getRefreshIntent()
	{
		Intent refreshIntent = new Intent(this, getClass());
		refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		return PendingIntent.getService(this, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Called once when the service starts, after the widgets are loaded. Subclasses report it.
	 */
	public synchronized void reportServiceStart()
	{
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		AssetLoader.setContext(getApplicationContext());
		appWidgetManager = AppWidgetManager.getInstance(this);
		
		// Widgets placed before this service started come back with their saved settings.
		for (int appWidgetId : getAppWidgetIds())
		{
			widgets.put(appWidgetId, createState(appWidgetId));
		}
		
		reportServiceStart();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restarted service gets no intent: it redraws what it has.
		String action = intent != null ? intent.getAction() : AppWidgetManager.ACTION_APPWIDGET_UPDATE;
		
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			
			if (appWidgetIds != null)
			{
				for (int appWidgetId : appWidgetIds)
				{
					BaseAppWidget widget = widgets.get(appWidgetId);
					
					if (widget != null)
					{
						deleteState(widget);
						widgets.remove(appWidgetId);
					}
				}
			}
			
			if (widgets.size() == 0)
			{
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(getRefreshIntent());
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		else if (action != null && isKnownAction(action))
		{
			BaseAppWidget widget = getWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
			
			if (widget != null)
			{
				widget.onAction(this, action, intent);
				updateWidget(widget);
			}
		}
		else if (action != null && isExternalAction(action))
		{
			for (int i = 0; i < widgets.size(); i++)
			{
				widgets.valueAt(i).onAction(this, action, intent);
				updateWidget(widgets.valueAt(i));
			}
		}
		else if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
		{
			// Settings from the configuration activity.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			BaseAppWidget widget = widgets.get(appWidgetId);
			
			if (widget == null)
			{
				widget = createStateWithIntent(appWidgetId, intent);
				widgets.put(appWidgetId, widget);
			}
			else
			{
				refreshStateFromIntent(widget, intent);
			}
			
			updateWidget(widget);
		}
		else
		{
			// An update for the ids given, or for all widgets.
			int[] appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) : null;
			
			if (appWidgetIds == null)
			{
				appWidgetIds = getAppWidgetIds();
			}
			
			for (int appWidgetId : appWidgetIds)
			{
				BaseAppWidget widget = getWidget(appWidgetId);
				
				if (widget != null)
				{
					updateWidget(widget);
				}
			}
		}
		
		scheduleRefresh();
		
		return START_STICKY;
	}
	
	/**
	 * The state of a placed widget, made from its saved settings when the service has none yet.
	 * Null for an invalid id.
	 */
	public BaseAppWidget getWidget(int appWidgetId)
	{
		BaseAppWidget widget = null;
		
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			widget = widgets.get(appWidgetId);
			
			if (widget == null)
			{
				widget = createState(appWidgetId);
				widgets.put(appWidgetId, widget);
			}
		}
		
		return widget;
	}
	
	/**
	 * Pushes the widget's views to its place on the home screen.
	 */
	public void updateWidget(BaseAppWidget widget)
	{
		appWidgetManager.updateAppWidget(widget.getAppWidgetId(), widget.getViews(this));
	}
	
	protected int[] getAppWidgetIds()
	{
		return appWidgetManager.getAppWidgetIds(new ComponentName(this, getProviderClass()));
	}
}
