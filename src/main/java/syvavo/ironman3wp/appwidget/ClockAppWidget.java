package syvavo.ironman3wp.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import syvavo.ironman3wp.JarvisAnnouncer;
import syvavo.ironman3wp.R;

import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.weather.WeatherInfo;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetService;

import java.util.Calendar;
import java.util.Locale;

/**
 * One clock widget: the time in the clock font, the weather the service holds, and Jarvis speaking
 * on clicks and on the hour. Its settings are saved per widget id in the service's prefs.
 */
public class ClockAppWidget extends BaseAppWidget
{
	public static final String ACTION_CONFIG_CLICK = "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK";
	public static final String ACTION_CLOCK_CLICK = "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK";
	public static final String ACTION_GLOBE_CLICK = "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_GLOBE_CLICK";
	public static final String ACTION_WEATHER_CLICK = "syvavo.ironman3wp.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK";
	
	/**
	 * Height of the time text in dp.
	 */
	protected static final float TIME_TEXT_SIZE = 48.0f;
	
	protected final Tracker tracker;
	
	protected boolean showClock24Hour = false;
	protected boolean useCelsius = false;
	protected boolean useSound = true;
	protected boolean announceHour = true;
	
	/**
	 * Set by the settings of a newly added widget; the next drawing speaks the clock-widget-active
	 * clip and clears it.
	 */
	protected boolean activationPending = false;
	
	protected JarvisAnnouncer announcer = null;
	
	protected ClockAppWidgetService service = null;
	
	protected final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Runs at each minute's start while the widget is drawn.
	 */
	protected final Runnable minuteTick = new Runnable()
	{
		@Override
		public void run()
		{
			onMinute(service, Calendar.getInstance());
		}
	};
	
	public ClockAppWidget(int appWidgetId, Tracker tracker)
	{
		super(appWidgetId);
		this.tracker = tracker;
	}
	
	@Override
	public void loadPreferences(SharedPreferences prefs)
	{
		showClock24Hour = prefs.getBoolean("appwidgetclock24hour_" + appWidgetId, false);
		useCelsius = prefs.getBoolean("appwidgetclockusecelsius_" + appWidgetId, false);
		useSound = prefs.getBoolean("appwidgetclockusesound_" + appWidgetId, true);
		announceHour = prefs.getBoolean("appwidgetclockannouncehour_" + appWidgetId, true);
	}
	
	@Override
	public void savePreferences(SharedPreferences prefs)
	{
		prefs.edit()
			.putBoolean("appwidgetclock24hour_" + appWidgetId, showClock24Hour)
			.putBoolean("appwidgetclockusecelsius_" + appWidgetId, useCelsius)
			.putBoolean("appwidgetclockusesound_" + appWidgetId, useSound)
			.putBoolean("appwidgetclockannouncehour_" + appWidgetId, announceHour)
			.commit();
	}
	
	@Override
	public void clearPreferences(SharedPreferences prefs)
	{
		prefs.edit()
			.remove("appwidgetclock24hour_" + appWidgetId)
			.remove("appwidgetclockusecelsius_" + appWidgetId)
			.remove("appwidgetclockusesound_" + appWidgetId)
			.remove("appwidgetclockannouncehour_" + appWidgetId)
			.commit();
	}
	
	@Override
	public void loadFromIntent(Intent launchIntent)
	{
		showClock24Hour = launchIntent.getBooleanExtra("appwidgetclock24hour", false);
		useCelsius = launchIntent.getBooleanExtra("appwidgetclockusecelsius", false);
		useSound = launchIntent.getBooleanExtra("appwidgetclockusesound", true);
		announceHour = launchIntent.getBooleanExtra("appwidgetclockannouncehour", true);
		activationPending = launchIntent.getBooleanExtra("jarvis_clock_widget_active", false);
	}
	
	@Override
	public RemoteViews getViews(BaseAppWidgetService baseService)
	{
		service = (ClockAppWidgetService) baseService;
		
		Calendar now = Calendar.getInstance();
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_clock);
		
		String time = formatTime(now);
		views.setImageViewBitmap(R.id.appwidget_clock_time, drawTime(service, time));
		// The time is an image, so its text goes in the description (API 15 and up).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			views.setContentDescription(R.id.appwidget_clock_time, time);
		}
		
		if (showClock24Hour)
		{
			views.setViewVisibility(R.id.appwidget_clock_ampm, View.GONE);
		}
		else
		{
			views.setViewVisibility(R.id.appwidget_clock_ampm, View.VISIBLE);
			views.setTextViewText(R.id.appwidget_clock_ampm, now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
		}
		
		views.setTextViewText(R.id.appwidget_clock_weather, formatWeather(service.getWeather()));
		
		views.setOnClickPendingIntent(R.id.appwidget_clock_config, getActionIntent(service, ClockAppWidgetProvider.class, ACTION_CONFIG_CLICK));
		views.setOnClickPendingIntent(R.id.appwidget_clock_time, getActionIntent(service, ClockAppWidgetProvider.class, ACTION_CLOCK_CLICK));
		views.setOnClickPendingIntent(R.id.appwidget_clock_globe, getActionIntent(service, ClockAppWidgetProvider.class, ACTION_GLOBE_CLICK));
		views.setOnClickPendingIntent(R.id.appwidget_clock_weather, getActionIntent(service, ClockAppWidgetProvider.class, ACTION_WEATHER_CLICK));
		
		// The next redraw comes at the start of the next minute.
		handler.removeCallbacks(minuteTick);
		handler.postDelayed(minuteTick, DateUtils.MINUTE_IN_MILLIS - (System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS));
		
		// New settings from the configuration activity are drawn right away, so this is where a
		// newly added widget announces itself.
		if (activationPending)
		{
			activationPending = false;
			
			if (useSound)
			{
				getAnnouncer(service).speakClockWidget();
			}
		}
		
		return views;
	}
	
	@Override
	public void onAction(BaseAppWidgetService baseService, String action, Intent intent)
	{
		ClockAppWidgetService clockService = (ClockAppWidgetService) baseService;
		
		if (ACTION_CONFIG_CLICK.equals(action))
		{
			trackEvent("clock config click");
			
			Intent settings = new Intent();
			settings.putExtra("appwidgetclock24hour", showClock24Hour);
			settings.putExtra("appwidgetclockusecelsius", useCelsius);
			settings.putExtra("appwidgetclockusesound", useSound);
			settings.putExtra("appwidgetclockannouncehour", announceHour);
			startConfiguration(clockService, ClockAppWidgetConfigurationActivity.class, settings);
		}
		else if (ACTION_CLOCK_CLICK.equals(action))
		{
			trackEvent("clock time click");
			
			if (useSound)
			{
				getAnnouncer(clockService).speakTimeRateLimited(Calendar.getInstance(), showClock24Hour);
			}
		}
		else if (ACTION_GLOBE_CLICK.equals(action))
		{
			trackEvent("clock globe click");
			
			if (useSound)
			{
				getAnnouncer(clockService).speakContextual(Calendar.getInstance());
			}
		}
		else if (ACTION_WEATHER_CLICK.equals(action))
		{
			trackEvent("clock weather click");
			
			if (useSound)
			{
				getAnnouncer(clockService).speakWeather(clockService.getWeather(), useCelsius);
			}
		}
	}
	
	/**
	 * Redraws the widget and, at the top of the hour with announce-hour and sound on, speaks the
	 * time.
	 */
	protected void onMinute(ClockAppWidgetService clockService, Calendar now)
	{
		if (announceHour && useSound && now.get(Calendar.MINUTE) == 0)
		{
			getAnnouncer(clockService).speakTime(now, showClock24Hour);
		}
		
		clockService.updateWidget(this);
	}
	
	/**
	 * Stops the minute redraws and any speech.
	 */
	public void stopUpdates()
	{
		handler.removeCallbacks(minuteTick);
		
		if (announcer != null)
		{
			announcer.reset();
		}
	}
	
	protected JarvisAnnouncer getAnnouncer(Context context)
	{
		if (announcer == null)
		{
			announcer = new JarvisAnnouncer(context);
		}
		
		return announcer;
	}
	
	protected String formatTime(Calendar now)
	{
		if (showClock24Hour)
		{
			return String.format(Locale.ENGLISH, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		}
		else
		{
			// Calendar.HOUR runs 0 to 11, and 0 is shown as 12.
			int hour = now.get(Calendar.HOUR);
			return String.format(Locale.ENGLISH, "%d:%02d", hour == 0 ? 12 : hour, now.get(Calendar.MINUTE));
		}
	}
	
	/**
	 * The condition, when known, and the temperature; empty while the service holds no weather.
	 */
	protected String formatWeather(WeatherInfo weather)
	{
		if (weather == null)
		{
			return "";
		}
		String condition = weather.conditionUnavailable || weather.condition == null ? "" : weather.condition + " ";
		if (useCelsius)
		{
			return condition + String.format(Locale.ENGLISH, "%d\u00B0C", weather.temperatureCelsius);
		}
		else
		{
			return condition + String.format(Locale.ENGLISH, "%d\u00B0F", weather.temperatureFahrenheit);
		}
	}
	
	/**
	 * RemoteViews can't set a typeface, so the time is drawn into a bitmap with the service's
	 * clock font, or the default typeface when the font did not load.
	 */
	protected Bitmap drawTime(ClockAppWidgetService clockService, String time)
	{
		Typeface font = clockService.getClockFont();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font != null ? font : Typeface.DEFAULT);
		paint.setTextSize(TIME_TEXT_SIZE * clockService.getResources().getDisplayMetrics().density);
		paint.setColor(clockService.getResources().getColor(R.color.appwidget_clock_text));
		
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(time)));
		int height = Math.max(1, metrics.descent - metrics.ascent);
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(time, 0, -metrics.ascent, paint);
		
		return bitmap;
	}
	
	protected void trackEvent(String label)
	{
		tracker.sendEvent("WIDGET_INTERACTION", "Clock Widget", label, 0L);
	}
}
