/*
 * Polls the feed every ten minutes, 10 × 60,000 = 600,000 ms, and allows three retries.
 */
package syvavo.ironman3wp.feed;

import android.text.format.DateUtils;

import valrarix._syvavo.feed.FeedPolicy;

public class PollPolicy extends FeedPolicy 
{
	public PollPolicy()
	{
		super();
	}
	
	@Override
	protected long getUpdateIntervalMillis()
	{
		return 10 * DateUtils.MINUTE_IN_MILLIS;
	}
	
	@Override
	protected int getRetryCount()
	{
		return 3;
	}
}
