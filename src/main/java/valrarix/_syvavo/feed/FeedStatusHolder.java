package valrarix._syvavo.feed;

import valrarix._syvavo.weather.WeatherInfo;

/**
 * Holds the last WeatherInfo fetched. A listener that is also a holder gets each new one before
 * its onWidgetUpdate call.
 */
public interface FeedStatusHolder
{
	public void setWeather(WeatherInfo weather);
}
