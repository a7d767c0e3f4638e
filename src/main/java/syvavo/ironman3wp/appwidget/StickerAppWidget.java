/*
 * Holds one placed widget's sticker type and turns it into that widget's views. The type arrives
 * from the settings screen through loadFromIntent, is stored in shared preferences under a key
 * suffixed with the widget id, and is read back by loadPreferences. getViews maps the type to an
 * image through two parallel resource arrays. A tap on the image returns as ACTION_STICKER_CLICK
 * in onAction, which reopens the settings screen with the current type.
 */
package syvavo.ironman3wp.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.RemoteViews;

import syvavo.ironman3wp.R;

import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetService;

import java.util.Arrays;

/**
 * One sticker widget: the image of its sticker type, saved per widget id. A click opens its
 * settings screen.
 */
public class StickerAppWidget extends BaseAppWidget
{
	/**
	 * The click action set on the image in getViews; onAction compares against this same string,
	 * so both must stay in step.
	 */
	public static final String ACTION_STICKER_CLICK = "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_STICKER_CLICK";
	
	/**
	 * One of the values of R.array.appwidget_sticker_type_values; "1" when none was chosen.
	 */
	protected String stickerType = "1";
	
	public StickerAppWidget(int appWidgetId)
	{
		super(appWidgetId);
	}
	
	@Override
	public void loadPreferences(SharedPreferences prefs)
	{
		// The key carries the widget id, so each placed widget keeps its own type; widget 17 reads
		// appwidgetstickertype_17.
		stickerType = prefs.getString("appwidgetstickertype_" + appWidgetId, "1");
	}
	
	@Override
	public void savePreferences(SharedPreferences prefs)
	{
		// commit writes synchronously and blocks until the value is stored.
		prefs.edit().putString("appwidgetstickertype_" + appWidgetId, stickerType).commit();
	}
	
	@Override
	public void clearPreferences(SharedPreferences prefs)
	{
		// Removes only this widget's key and leaves other widgets' types in place.
		prefs.edit().remove("appwidgetstickertype_" + appWidgetId).commit();
	}
	
	@Override
	public void loadFromIntent(Intent launchIntent)
	{
		// A missing extra gives null, which isEmpty treats as empty, so both null and "" fall back
		// to "1".
		stickerType = launchIntent.getStringExtra("appwidgetstickertype");
		if (TextUtils.isEmpty(stickerType))
		{
			stickerType = "1";
		}
	}
	
	@Override
	public RemoteViews getViews(BaseAppWidgetService service)
	{
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_sticker);
		views.setImageViewResource(R.id.appwidget_sticker_image, getStickerImage(service.getResources()));
		views.setOnClickPendingIntent(R.id.appwidget_sticker_image, getActionIntent(service, StickerAppWidgetProvider.class, ACTION_STICKER_CLICK));
		
		return views;
	}
	
	@Override
	public void onAction(BaseAppWidgetService service, String action, Intent intent)
	{
		if (ACTION_STICKER_CLICK.equals(action))
		{
			Intent settings = new Intent();
			// Passing the current type lets the settings screen start from this widget's choice.
			settings.putExtra("appwidgetstickertype", stickerType);
			startConfiguration(service, StickerAppWidgetConfigurationActivity.class, settings);
		}
	}
	
	/**
	 * The image listed at the type's place in the type list; sticker 1 for an unknown type.
	 */
	protected int getStickerImage(Resources res)
	{
		// indexOf gives -1 for a type that is not in the values list, and Math.max turns that into
		// 0, the first icon.
		int index = Arrays.asList(res.getStringArray(R.array.appwidget_sticker_type_values)).indexOf(stickerType);
		TypedArray images = res.obtainTypedArray(R.array.appwidget_sticker_type_icons);
		// The icons array must list its images in the same order as the values array, because the
		// same index is used in both.
		int image = images.getResourceId(Math.max(index, 0), 0);
		// The TypedArray is recycled after its last read.
		images.recycle();
		
		return image;
	}
}
