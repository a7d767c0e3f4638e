package valrarix._syvavo.feed;

/**
 * How often a feed is fetched and how many times a failed fetch is tried again before the
 * listeners hear of the error.
 */
public abstract class FeedPolicy
{
	public FeedPolicy()
	{
	}
	
	protected abstract long getUpdateIntervalMillis();
	
	protected abstract int getRetryCount();
}
