package syvavo.ironman3wp.feed;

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
		// 1000 ms × 60 × 10 = 600,000 ms, so ten minutes between polls.
		return 1000 * 60 * 10;
	}
	
	@Override
	protected int getRetryCount()
	{
		return 3;
	}
}
