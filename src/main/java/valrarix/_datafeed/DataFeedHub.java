/*
 * Static registry that maps integer feed ids to a policy class and a fetcher class. registerFeed
 * fills both maps. createPolicy and createFetcher each build a fresh instance through the stored
 * class's no-argument constructor. All access is synchronized on the class.
 */
package valrarix._datafeed;

import android.util.SparseArray;

import valrarix._syvavo.feed.FeedFetcher;
import valrarix._syvavo.feed.FeedPolicy;

/**
 * The registry of feeds: for each feed id, the policy and fetcher classes FeedClient makes new
 * instances of when an update is requested. A later registration under the same id replaces the
 * earlier one.
 */
public class DataFeedHub
{
	private static final SparseArray<Class<? extends FeedPolicy>> policies = new SparseArray<Class<? extends FeedPolicy>>();
	
	private static final SparseArray<Class<? extends FeedFetcher>> fetchers = new SparseArray<Class<? extends FeedFetcher>>();
	
	/**
	 * Both classes are stored together; if either one is null, the matching create method returns
	 * null.
	 */
	public static synchronized void registerFeed(int feedId, Class<? extends FeedPolicy> policyClass, Class<? extends FeedFetcher> fetcherClass)
	{
		policies.put(feedId, policyClass);
		fetchers.put(feedId, fetcherClass);
	}
	
	/**
	 * Returns null for an id never registered.
	 */
	public static synchronized FeedPolicy createPolicy(int feedId)
	{
		return newInstance(policies.get(feedId));
	}
	
	/**
	 * Returns null for an id never registered.
	 */
	public static synchronized FeedFetcher createFetcher(int feedId)
	{
		return newInstance(fetchers.get(feedId));
	}
	
	private static <T> T newInstance(Class<? extends T> type)
	{
		if (type == null)
		{
			return null;
		}
		
		try
		{
			// Each registered class needs an accessible no-argument constructor.
			return type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			// Any reflective failure, including an exception thrown by the constructor, surfaces
			// as IllegalStateException naming the class.
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}
}
