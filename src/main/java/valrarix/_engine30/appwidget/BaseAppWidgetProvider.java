package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Does no work itself: updates, deletions and the clicks on its widgets all go to the service from
 * getServiceClass, which holds the widgets' state.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider
{
	protected abstract Class<? extends BaseAppWidgetService> getServiceClass();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		startService(context, AppWidgetManager.ACTION_APPWIDGET_UPDATE, appWidgetIds);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		startService(context, AppWidgetManager.ACTION_APPWIDGET_DELETED, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// The system's widget broadcasts go through AppWidgetProvider to onUpdate and onDeleted.
		// Any other action is a click on one of this provider's widgets.
		if (action == null || action.startsWith("android.appwidget.action."))
		{
			super.onReceive(context, intent);
		}
		else
		{
			Intent serviceIntent = new Intent(intent);
			serviceIntent.setClass(context, getServiceClass());
			context.startService(serviceIntent);
		}
	}
	
	protected void startService(Context context, String action, int[] appWidgetIds)
	{
		Intent serviceIntent = new Intent(context, getServiceClass());
		serviceIntent.setAction(action);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(serviceIntent);
	}
}
