package valrarix._syvavo.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import valrarix._syvavo.weather.WeatherInfo;

/**
 * Gets the current weather over HTTP and reads it into a WeatherInfo. The body is one JSON object:
 * {"condition":"rain","conditionUnavailable":false,"temperatureFahrenheit":59,"temperatureCelsius":15}
 * (condition may be null). The URL is the setting PREF_WEATHER_URL in "WallpaperPrefs"; unset, it
 * is the string resource feed_weather_url, which points at the weather server on this machine.
 * Runs on a background thread.
 */
public class FeedFetcher
{
	public static final String PREF_WEATHER_URL = "pref_feed_weather_url";
	
	public FeedFetcher()
	{
	}
	
	/**
	 * extra is the bundle given to FeedClient.requestUpdate; the weather needs none.
	 */
	public WeatherInfo fetch(Context context, Bundle extra) throws IOException, JSONException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(getUrl(context)).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		
		try
		{
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Weather server answered HTTP " + code);
			}
			
			JSONObject json = new JSONObject(readBody(connection.getInputStream()));
			
			WeatherInfo info = new WeatherInfo();
			info.condition = json.isNull("condition") ? null : json.getString("condition");
			info.conditionUnavailable = json.getBoolean("conditionUnavailable");
			info.temperatureFahrenheit = json.getInt("temperatureFahrenheit");
			info.temperatureCelsius = json.getInt("temperatureCelsius");
			
			return info;
		}
		finally
		{
			connection.disconnect();
		}
	}
	
	private String getUrl(Context context)
	{
		int defaultId = context.getResources().getIdentifier("feed_weather_url", "string", context.getPackageName());
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_MULTI_PROCESS);
		
		return prefs.getString(PREF_WEATHER_URL, context.getString(defaultId));
	}
	
	private static String readBody(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
