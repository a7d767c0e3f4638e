/*
 * Registers feed 3 with its poll policy and fetcher; the static flag turns later calls into
 * no-ops.
 */
package syvavo.ironman3wp.feed;

import valrarix._syvavo.feed.FeedClient;
import valrarix._syvavo.feed.FeedFetcher;

public class DataFeedRegistrar extends FeedClient 
{
	private static boolean registered = false;
	
	public static void register()
	{
		if (registered == false)
		{
            valrarix._datafeed.DataFeedHub.registerFeed(3, PollPolicy.class, FeedFetcher.class);
            registered = true;
		}
	}
}
