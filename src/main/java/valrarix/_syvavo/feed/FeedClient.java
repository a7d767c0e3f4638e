package valrarix._syvavo.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import valrarix._datafeed.DataFeedHub;
import valrarix._syvavo.weather.WeatherInfo;

/**
 * Polls the feeds registered in DataFeedHub and hands what they fetch to the listeners. Call it on
 * the main thread; fetches run on a background thread and their results come back on the main
 * thread.
 */
public class FeedClient
{
	/** Key of the error message in the bundle given to onWidgetError. */
	public static final String EXTRA_ERROR = "error";
	
	private static final String TAG = "FeedClient";
	
	private static final ArrayList<FeedListener> listeners = new ArrayList<FeedListener>();
	
	private static final SparseArray<Poll> polls = new SparseArray<Poll>();
	
	public FeedClient()
	{
	}
	
	/**
	 * Fetches the feed now and then once every interval of its policy, until cancelUpdate. Does
	 * nothing while the feed is already being polled, or if the id was never registered.
	 */
	public static void requestUpdate(Context context, int feedId, Bundle extra)
	{
		if (polls.get(feedId) == null)
		{
			FeedPolicy policy = DataFeedHub.createPolicy(feedId);
			FeedFetcher fetcher = DataFeedHub.createFetcher(feedId);
			
			if (policy != null && fetcher != null)
			{
				Poll poll = new Poll(context.getApplicationContext(), feedId, extra, policy, fetcher);
				polls.put(feedId, poll);
				poll.run();
			}
		}
	}
	
	/**
	 * Stops polling the feed. A fetch still running is not delivered.
	 */
	public static void cancelUpdate(Context context, int feedId, Bundle extra)
	{
		Poll poll = polls.get(feedId);
		
		if (poll != null)
		{
			poll.handler.removeCallbacks(poll);
			polls.remove(feedId);
		}
	}
	
	/**
	 * A listener that is also a FeedStatusHolder is given each WeatherInfo fetched.
	 */
	public static void addListener(Context context, FeedListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public static void removeListener(Context context, FeedListener listener)
	{
		listeners.remove(listener);
	}
	
	private static void deliverUpdate(Poll poll, WeatherInfo info)
	{
		if (polls.get(poll.feedId) == poll)
		{
			for (FeedListener listener : new ArrayList<FeedListener>(listeners))
			{
				if (listener instanceof FeedStatusHolder)
				{
					((FeedStatusHolder) listener).setWeather(info);
				}
				listener.onWidgetUpdate(poll.feedId, new Bundle());
			}
		}
	}
	
	private static void deliverError(Poll poll, Exception error)
	{
		if (polls.get(poll.feedId) == poll)
		{
			for (FeedListener listener : new ArrayList<FeedListener>(listeners))
			{
				Bundle bundle = new Bundle();
				bundle.putString(EXTRA_ERROR, String.valueOf(error));
				listener.onWidgetError(poll.feedId, bundle);
			}
		}
	}
	
	/**
	 * Runs on the main thread once per interval: starts one fetch on a background thread and posts
	 * itself again.
	 */
	private static class Poll implements Runnable
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		
		final Context context;
		
		final int feedId;
		
		final Bundle extra;
		
		final FeedPolicy policy;
		
		final FeedFetcher fetcher;
		
		Poll(Context context, int feedId, Bundle extra, FeedPolicy policy, FeedFetcher fetcher)
		{
			this.context = context;
			this.feedId = feedId;
			this.extra = extra;
			this.policy = policy;
			this.fetcher = fetcher;
		}
		
		@Override
		public void run()
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					fetch();
				}
			}, "FeedClient-" + feedId).start();
			
			handler.postDelayed(this, policy.getUpdateIntervalMillis());
		}
		
		/**
		 * Tries once, then up to the policy's retry count again; the listeners hear of the error
		 * only when every try failed.
		 */
		void fetch()
		{
			Exception error = null;
			
			for (int attempt = 0; attempt <= policy.getRetryCount(); attempt++)
			{
				try
				{
					final WeatherInfo info = fetcher.fetch(context, extra);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							deliverUpdate(Poll.this, info);
						}
					});
					return;
				}
				catch (Exception e)
				{
					Log.w(TAG, "Fetch of feed " + feedId + " failed (try " + (attempt + 1) + "): " + e);
					error = e;
				}
			}
			
			final Exception lastError = error;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					deliverError(Poll.this, lastError);
				}
			});
		}
	}
}
