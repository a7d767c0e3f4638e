package valrarix._syvavo.weather;

/**
 * The current weather as the feed reads it. When conditionUnavailable is set, condition carries
 * nothing and only the temperatures count.
 */
public class WeatherInfo
{
	public String condition = null;
	
	public boolean conditionUnavailable = false;
	
	public int temperatureFahrenheit = 0;
	
	public int temperatureCelsius = 0;
}
