package valrarix._engine30.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * The state of one placed widget: its settings, kept per widget id, and the views built from them.
 * The service owns one per widget id and pushes getViews to AppWidgetManager.
 */
public abstract class BaseAppWidget
{
	protected final int appWidgetId;
	
	public BaseAppWidget(int appWidgetId)
	{
		this.appWidgetId = appWidgetId;
	}
	
	public int getAppWidgetId()
	{
		return appWidgetId;
	}
	
	public abstract void loadPreferences(SharedPreferences prefs);
	
	public abstract void savePreferences(SharedPreferences prefs);
	
	public abstract void clearPreferences(SharedPreferences prefs);
	
	/**
	 * Reads the settings the configuration activity put in the intent.
	 */
	public abstract void loadFromIntent(Intent launchIntent);
	
	public abstract RemoteViews getViews(BaseAppWidgetService service);
	
	/**
	 * Handles one of the service's known or external actions. The service pushes the views
	 * afterwards.
	 */
	public abstract void onAction(BaseAppWidgetService service, String action, Intent intent);
	
	/**
	 * A broadcast to the provider that it passes on to the service with this widget's id.
	 */
	protected PendingIntent getActionIntent(Context context, Class<? extends BaseAppWidgetProvider> providerClass, String action)
	{
		Intent intent = new Intent(context, providerClass);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		// The request code keeps the intents of different widgets apart.
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Opens the configuration activity for this widget from the service.
	 */
	protected void startConfiguration(Context context, Class<?> activityClass, Intent settings)
	{
		settings.setClass(context, activityClass);
		settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(settings);
	}
}
